/*
 * Renders a single-row card body that shows the boolean memo flag through the icon tint and the
 * headline, with a fixed hint line underneath.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/** Содержимое карточки режима заметок: иконка, статус режима и подсказка. */
@Composable
private fun BoxScope.VoltorbMemoCard(memo: Boolean) {
    // As a BoxScope extension this must be called inside a Box; fillMaxSize lets the row span the
    // whole box, and vertical centering keeps the icon level with the two-line text block.
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Иконка подсвечивается, когда режим заметок включён.
        CubeIcon("edit", if (memo) Color(0xFFB58CFF) else CubeStyle.muted, 16.dp)
        // Fixed 8 dp gap between the 16 dp icon and the text column.
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the column all the width left after the icon and spacer, so long text
        // is cut at the card edge.
        Column(modifier = Modifier.weight(1f)) {
            // Only this headline changes with memo, and maxLines = 1 keeps it to one line.
            Text(
                if (memo) "Режим заметок включён" else "Режим заметок выключен",
                color = CubeStyle.text,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // The hint is the same in both states.
            Text(
                "Клик по карточке помечает её",
                color = CubeStyle.muted,
                fontSize = 9.sp,
                maxLines = 1,
            )
        }
    }
}
