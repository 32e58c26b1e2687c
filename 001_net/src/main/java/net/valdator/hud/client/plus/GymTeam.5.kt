/*
 * Builds two private, stateless Compose pieces for a gym team display from values passed in by the
 * caller. StatRow lays out a fixed-width label and six equal-width stat cells, with the cell color
 * picked by a callback. MoveChip reads "type" and "key" from a Gson JsonObject to draw an optional
 * ExpTypeIcon and the text that gymTr returns for the key. Colors come from CubeStyle.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.ui.CubeStyle

// A label followed by six stat cells; missing values show a dash in the muted color.
@Composable
private fun StatRow(label: String, values: List<Int>, color: (Int) -> Color) {
    // Filling the width lets the weighted cells share whatever space is left after the 28dp label.
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(
            label,
            modifier = Modifier.width(28.dp),
            color = CubeStyle.muted,
            fontSize = 9.sp,
            lineHeight = 12.sp,
            maxLines = 1,
        )
        // The row always has exactly six cells: with values [12, 30] it shows 12, 30 and then four
        // dashes, and any entries past index 5 are never shown.
        for (i in 0 until 6) {
            val value = values.getOrNull(i)
            // The color callback runs only for values that are present, so it never receives a
            // missing entry.
            Text(
                value?.toString() ?: "\u2014",
                modifier = Modifier.weight(1f),
                color = if (value == null) CubeStyle.muted else color(value),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 12.sp,
                maxLines = 1,
            )
        }
    }
}

// A rounded chip with the move's type icon (when it has a type) and its translated name.
@Composable
private fun MoveChip(move: JsonObject, modifier: Modifier) {
    val shape = RoundedCornerShape(8.dp)
    // The caller's modifier comes first, and padding comes last so it insets the content inside
    // the border.
    Row(
        modifier = modifier
            .height(24.dp)
            .clip(shape)
            .background(Color(0x44000000), shape)
            .border(1.dp, CubeStyle.border, shape)
            .padding(horizontal = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When the type is blank, both the icon and its spacer are skipped, so the name starts
        // right at the padding.
        if (move.str("type").isNotBlank()) {
            ExpTypeIcon(move.str("type"), 14.dp)
            Spacer(Modifier.width(5.dp))
        }
        // The ellipsis keeps a long name on one line within the fixed 24dp chip height.
        Text(
            gymTr(move.str("key")),
            color = CubeStyle.text,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
