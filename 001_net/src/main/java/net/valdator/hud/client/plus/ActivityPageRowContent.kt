/*
 * Renders one activity-list row as a fixed-height rounded bar: a player head and name with a
 * status caption, a weighted chart of per-day values, and a right-aligned total. One instance
 * holds the shared item list, chart maximum and today index, and is invoked once per lazy-list
 * position, so every row scales its chart against the same max.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.ui.PlayerHead

/** One row of the activity list: player, system status, per-day bars and total time. */
class ActivityPageRowContent(
    private val items: List<JsonObject>,
    private val max: Float,
    private val today: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for items; every value below is read from this row's JSON object
        // by field name.
        val row = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0x33000000))
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            PlayerHead(str(row, "name"), 30.dp)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.width(150.dp)) {
                Text(
                    str(row, "name"),
                    color = CubeStyle.Text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // The inSystem flag selects both the caption text and its color, success when set
                // and muted otherwise.
                Text(
                    if (flag(row, "inSystem")) "\u0441\u0435\u0439\u0447\u0430\u0441 \u0432 \u0441\u0438\u0441\u0442\u0435\u043c\u0435"
                    else "\u043d\u0435 \u0432 \u0441\u0438\u0441\u0442\u0435\u043c\u0435",
                    color = if (flag(row, "inSystem")) CubeStyle.Success else CubeStyle.Muted,
                    fontSize = CubeType.Caption,
                    maxLines = 2
                )
            }
            // Day values are converted from longs to floats, and the shared max is passed instead
            // of a per-row maximum so bar heights stay comparable across rows. Only this chart has
            // a weight, so it takes whatever width remains after the fixed head, name column,
            // spacers and total column.
            Bars(
                longs(row, "days").map { it.toFloat() },
                DayNames,
                ColSystem,
                Modifier.weight(1f).fillMaxHeight().padding(vertical = 4.dp),
                max,
                today
            )
            Spacer(Modifier.width(12.dp))
            // The total is formatted by dur and right-aligned in a fixed 96 dp column, so totals
            // line up from row to row.
            Text(
                dur(row.long("total")),
                Modifier.width(96.dp),
                color = ColSystem,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                maxLines = 2
            )
        }
    }
}
