/*
 * Draws the bingo sidebar: a countdown ring sits beside the remaining time and a caption. Nothing
 * is stored here, so each recomposition redraws from the remaining value and board the caller
 * passes in.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.Ring
import net.valdator.hud.client.expedition.fmtHms
import net.valdator.hud.client.ui.CubeStyle

/** Сайдбар бинго — кольцо обратного отсчёта и время до нового поля. */
@Composable
fun BoxScope.sidebarContent(remaining: Long, board: BingoBoard) {
    Row(
        Modifier.fillMaxSize().padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The ring fills by the share of the board's duration still left, so remaining 1800
        // against duration 3600 gives 0.5. Both values must be in the same unit. The empty lambda
        // leaves the ring's centre blank.
        Ring(remaining.toFloat() / board.duration, bingoAccent, 62.dp, 6.dp) { }
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
            // A single line keeps the time from wrapping in the narrow row.
            Text(fmtHms(remaining), color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text("до нового поля", color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
        }
    }
}
