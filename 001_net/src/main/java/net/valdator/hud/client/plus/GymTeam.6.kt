/*
 * Renders a list of reward JSON objects as a grid of rounded cells, each showing an item icon, a
 * name and a count. An empty list shows only a muted placeholder text. A non-empty list is first
 * capped to limit, then split into rows of perRow cells. Hidden items are summarised by a trailing
 * count line.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.ui.CubeStyle

/** Рисует сетку наград по perRow в строке. Параметр limit — сколько показать; остальное
 *  сворачивается в "и ещё N". */
@Composable
fun GymRewardItems(
    items: List<JsonObject>,
    prefix: String,
    region: String,
    modifier: Modifier = Modifier,
    perRow: Int = 2,
    limit: Int = 8,
) {
    // Early return: with no items, nothing but the placeholder is drawn and limit and perRow are
    // never used.
    if (items.isEmpty()) {
        Text("Не настроена", modifier = modifier, color = CubeStyle.muted, fontSize = 10.sp)
        return
    }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        // A limit above the list size shows everything, e.g. 11 items with limit 8 leaves 8
        // visible.
        val visible = items.take(limit)
        // chunked needs a positive perRow or it throws; 5 visible items with perRow 2 give rows of
        // 2, 2 and 1.
        visible.chunked(perRow).forEachIndexed { rowIdx, row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEachIndexed { idxInRow, obj ->
                    val globalIdx = rowIdx * perRow + idxInRow
                    // weight(1f) gives each cell an equal share of the row width.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .height(26.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0x44000000), RoundedCornerShape(8.dp))
                            .padding(horizontal = 6.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // globalIdx is the item's position in the visible list, e.g. row 2, slot
                        // 1, perRow 2 gives 5, so each cell gets its own variant under one prefix.
                        NativeItem(
                            variant = "$prefix-${globalIdx}",
                            id = obj.str("id"),
                            size = 18.dp,
                            expeditionId = region,
                        )
                        Spacer(Modifier.width(6.dp))
                        // A blank name falls back to gymTr of the key field.
                        val name = obj.str("name").ifBlank { gymTr(obj.str("key")) }
                        // The weight lets the name take the leftover width, so the count stays
                        // visible and long names are cut with an ellipsis.
                        Text(
                            name, modifier = Modifier.weight(1f),
                            color = CubeStyle.text, fontSize = 10.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis, lineHeight = 12.sp,
                        )
                        Text("×${obj.int("count")}", color = CubeStyle.warning, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    }
                }
                // Заполняем пустые ячейки, чтобы последняя строка не растягивалась до ширины
                repeat(perRow - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // 11 items with limit 8 shows a remainder of 3.
        if (items.size > limit) {
            Text("и ещё ${items.size - limit}", color = CubeStyle.muted, fontSize = 9.sp)
        }
    }
}
