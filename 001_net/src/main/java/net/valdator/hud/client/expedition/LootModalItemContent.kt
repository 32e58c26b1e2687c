/*
 * Draws one row of the loot list as a Compose Row, reading the entry by index from the list given
 * at construction. The item name takes the leftover width and is cut with an ellipsis, while
 * rarity, source, amount and chance sit in fixed-width columns so the rows line up. One rarity
 * colour tints both the small square and the rarity label.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

/** One loot row: rarity dot, item name, rarity, source, amount range and drop chance. */
private class LootModalItemContent(private val items: List<ExpLootInfo>) {
    @Composable
    fun ItemRow(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        val accent = rarityColor(entry.rarity)
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0x14FFFFFF))
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.size(8.dp).background(accent, RoundedCornerShape(2.dp)))
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the name all the width the fixed columns leave, so a long name is
            // truncated rather than pushing the other columns aside.
            Text(itemName(entry.item), Modifier.weight(1f), color = CubeStyle.text, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(entry.rarityLabel, Modifier.width(110.dp), color = accent, fontSize = 9.sp, maxLines = 1)
            Text(sourceLabel(entry.source), Modifier.width(110.dp), color = CubeStyle.muted, fontSize = 9.sp, maxLines = 1)
            // Equal bounds show a single number, e.g. min=max=3 gives ×3; otherwise min=1, max=4
            // gives ×1–4.
            val amount = if (entry.min == entry.max) {
                "×${entry.min}"
            } else {
                "×${entry.min}–${entry.max}"
            }
            Text(amount, Modifier.width(60.dp), color = CubeStyle.textSoft, fontSize = 9.sp)
            // Chance is a fraction scaled to a percent with three decimals, e.g. 0.0125 gives
            // 1.250%.
            Text("%.3f%%".format(entry.chance * 100), Modifier.width(64.dp), color = expGold, fontSize = 9.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
        }
    }

}
