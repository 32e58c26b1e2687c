/*
 * Renders one row of the Royale points feed inside a lazy list, where the caller invokes the
 * LazyItemScope extension once per index. The row picks an accent color from the event kind and
 * shows the text, the coordinates with their age, and a button that copies this row's coordinates
 * to the clipboard and into the copied state passed in. Since every row receives that one state,
 * at most one coordinate string counts as copied at a time.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeStyle

/**
 * Строка ленты точек Royale: цветная метка по типу события, текст,
 * координаты с давностью и кнопка копирования координат.
 */
internal class RoyalePointsItem(
    private val items: List<Any>,
    private val elapsed: Long,
    private val copied: MutableState<String?>
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // Every element of items reached by an index must be a RoyaleHud.Feed, because this cast
        // throws otherwise.
        val item = items[index] as RoyaleHud.Feed
        // Any kind not listed here, including null-like or new kinds, falls back to RoyaleGold.
        val c = when (item.kind) {
            "drop_open" -> RoyaleCyan; "drop" -> RoyaleCyan; "boss" -> RoyaleRed
            "boss_down" -> RoyaleRed; "border" -> RoyalePurple; "heal" -> RoyaleMint
            "duel" -> RoyalePurple; "duel_end" -> RoyaleRed; "disq" -> RoyaleRed
            "depot" -> RoyaleCyan
            else -> RoyaleGold
        }
        // This string is both displayed and used as the copy identity, so two rows with equal
        // coordinates both show the copied label.
        val coords = "${item.x} ${item.y} ${item.z}"
        // Adds elapsed to the stored age, so ago 3 with elapsed 4 gives 7, which is not below 5
        // and is therefore shown through clock(7).
        val ago = item.ago + elapsed
        Row(
            Modifier.fillMaxWidth().heightIn(min = 58.dp).clip(RoundedCornerShape(12.dp))
                .background(c.copy(alpha = 0.07f), RoundedCornerShape(12.dp))
                .border(1.dp, c.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.width(4.dp).height(34.dp).background(c, RoundedCornerShape(2.dp)))
            // weight(1f) lets the text column take all the width left beside the marker and the
            // fixed 150 dp button.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(item.text, color = CubeStyle.text, fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.Bold)
                Text("Координаты: $coords  ·  ${if (ago < 5) "только что" else clock(ago) + " назад"}",
                    color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
            }
            val isCopied = copied.value == coords
            SButton(
                if (isCopied) "Скопировано" else "Копировать",
                Modifier.width(150.dp),
                "check",
                primary = false,
                height = 34.dp,
                onClick = remember(coords) { CopyCoordsAction(coords, copied) }
            )
        }
    }
}
