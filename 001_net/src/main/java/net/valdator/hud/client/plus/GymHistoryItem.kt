/*
 * Renders one gym match history entry as a Compose row, taking it from a list of JSON objects by
 * the position a lazy list passes in. The class is itself a composable extension function on
 * LazyItemScope. The lazy list calls invoke with its item scope and the index, and the receiver
 * arrives as the first parameter. Fields are read from the JSON object through shared helpers, and
 * the won flag alone picks both the row's colour and its headline.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

// One row of the gym match history list: result, opponent, gym type and date.
private class GymHistoryItem(
    private val items: List<JsonObject>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws IndexOutOfBoundsException, so the caller's item count
        // must match items.size.
        val h = items[index]
        val won = flag(h, "won"); val col = if (won) GymGreen else GymRed
        Row(
            Modifier.fillMaxWidth().height(60.dp).clip(RoundedCornerShape(12.dp))
                .background(col.copy(alpha = 0.10f)).border(1.dp, col.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(width = 8.dp, height = 36.dp).background(col, RoundedCornerShape(4.dp)))
            Spacer(Modifier.width(14.dp))
            PlayerHead(str(h, "opponent"), 34.dp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(if (won) "Победа" else "Поражение", color = col, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                // A type missing from TypeNames falls back to the raw type string, so unknown gym
                // types still appear.
                Text("против ${str(h, "opponent")} · ${TypeNames[str(h, "type")] ?: str(h, "type")} гим", color = CubeStyle.muted, fontSize = 11.sp, maxLines = 1)
            }
            // The at field is read as a long and formatted by fmtDate. The weighted column before
            // it keeps this date pinned to the right edge.
            Text(fmtDate(long(h, "at")), color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
        }
    }
}
