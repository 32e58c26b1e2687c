/*
 * Draws one row of a lazy list of royale points as a rounded card, tinted red for a boss and gold
 * otherwise, with a title, coordinates, a status line and a copy button. All rows share the copied
 * state, which holds the last copied coordinate string. Each row compares its own string against
 * that state, so only the row that matches shows the copied label.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeStyle

class RoyaleScreenPointsItemContent(
    private val items: List<RoyaleHud.Point>,
    private val elapsed: Long,
    private val copied: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        val boss = p.kind == "boss"
        val accent = if (boss) RoyaleRed else RoyaleGold
        // Clamped at zero so a past deadline never goes negative; e.g. left 5000 with elapsed 7000
        // gives 0, which the status line reads as opened.
        val left = (p.left - elapsed).coerceAtLeast(0)
        // This same string is both displayed and stored in copied, so equality below identifies
        // the copied row.
        val coords = "${p.x} ${p.y} ${p.z}"
        Row(Modifier
            .fillMaxWidth()
            .heightIn(min = 76.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(accent.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
            .border(1.dp, accent.copy(alpha = 0.50f), RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 8.dp), Arrangement.Start, Alignment.CenterVertically) {
            Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                Text(if (boss) "Босс арены" else "Легендарный сундук", color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text("Координаты: $coords", color = CubeStyle.muted, fontSize = 10.sp)
                // Bosses always get the hint; chests show the countdown while left > 0, then mint
                // text once it hits 0.
                Text(
                    if (boss) "Победите или поймайте его первым" else if (left > 0) "Откроется через ${clock(left)}" else "Открыт, можно вскрывать!",
                    color = if (!boss && left <= 0) RoyaleMint else accent, fontSize = 11.sp, fontWeight = FontWeight.Bold
                )
            }
            val cp = copied.value == coords
            // The click overwrites the shared value, so a previously copied row falls back to its
            // default label.
            SButton(if (cp) "Скопировано" else "Копировать координаты", Modifier.width(210.dp), "check", false, height = 36.dp, onClick = CopyCoordsAction(coords, copied))
        }
    }
}
