/*
 * Draws a row of integer chips and passes the clicked value to onPick; the caller holds the
 * selection and must pass the new value back as selected for the highlight to move.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpCard

// A row with one selectable chip for each value.
@Composable
private fun Chips(values: List<Int>, selected: Int, color: Color, label: (Int) -> String = { it.toString() }, onPick: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        for (v in values) {
            // More than six values get narrower chips
            val chipW = if (values.size > 6) 34.dp else 46.dp
            // Seven values give 34 dp chips and six give 46 dp, so every chip in one row shares a
            // width.
            ExpCard(modifier = Modifier.height(26.dp).width(chipW), color = color, selected = v == selected, radius = 7.dp, onClick = { onPick(v) }) {
                // If selected matches no value, no chip is bold.
                Text(label(v), style = Mono9, fontWeight = if (v == selected) FontWeight.Bold else FontWeight.Normal)
            }
        }
    }
}
