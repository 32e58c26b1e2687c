/*
 * Draws one row of the staff events table inside a lazy list: reads the entry at the position as
 * a Gson JsonObject and lays out a fixed-height row: a player head, the bold name, then five value
 * cells.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

@Composable
internal fun LazyItemScope.StaffStatsPageEventsItem(items: List<Any>, index: Int) {
    // The index must be in range and every entry must be a JsonObject, or this line throws.
    val row = items[index] as JsonObject
    // Full width, 42dp tall, clipped to 10dp rounded corners before the background fills, so the
    // fill takes the rounded shape; 10dp on the left and right keep the head and last cell inside.
    Row(
        Modifier.fillMaxWidth().height(42.dp).clip(RoundedCornerShape(10.dp)).background(Color(0x33000000)).padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The head and the label both use the name field.
        PlayerHead(str(row, "name"), 26.dp)
        Spacer(Modifier.width(8.dp))
        // A weight of 1 with fill false gives the name the width left over after the fixed cells.
        // Long names end in an ellipsis instead of pushing the cells.
        Text(str(row, "name"), Modifier.weight(1f, false), color = CubeStyle.text, fontSize = 12.sp,
            fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2)
        // The columns have fixed widths of 64, 80, 60, 80 and 110dp, so the rows line up with
        // each other.
        Cell(int_(row, "total").toString(), 64.dp, ColEvent)
        Cell(int_(row, "week").toString(), 80.dp)
        Cell(int_(row, "points").toString(), 60.dp, ColSystem)
        Cell(int_(row, "weekPoints").toString(), 80.dp, ColSystem)
        Cell(fmtDate(row.long("last")), 110.dp, CubeStyle.muted)
    }
}
