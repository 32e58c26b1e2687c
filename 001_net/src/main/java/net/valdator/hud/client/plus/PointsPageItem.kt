/*
 * Returns a lazy-list item lambda that renders the row at the given index of items as a
 * fixed-height card with a head, a name and a stacked horizontal bar. Each entry in parts names a
 * JSON field and carries a colour in meta.second, and max sets the scale shared by every row. For
 * example, with max 200, parts of 50 and 30 and a total of 80, the segments get weights 0.25 and
 * 0.15 and the trailing spacer gets 0.6, so the bar fills 40% of its width.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import net.valdator.hud.client.ui.PlayerHead

/** Render one row of the points page: head, name, stacked bar of point parts and total. */
internal fun pointsPageItem(
    items: List<JsonObject>,
    parts: List<Pair<String, Pair<String, Color>>>,
    max: Float,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val row = items[index]
    Row(
        Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0x33000000))
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlayerHead(row.str("name"), 24.dp)
        Spacer(Modifier.width(8.dp))
        Text(
            row.str("name"),
            Modifier.width(130.dp),
            color = CubeStyle.Text,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Weights are relative inside this row, so segments and gap only stay true to scale while
        // their weights add up to 1.
        Row(
            Modifier
                .weight(1f)
                .height(14.dp)
                .clip(RoundedCornerShape(5.dp))
                .background(Color(0x22FFFFFF)),
        ) {
            for ((field, meta) in parts) {
                // Negative values are clamped and zeros skipped because Compose's weight modifier
                // rejects weights that are not positive.
                val v = row.int(field).coerceAtLeast(0)
                if (v > 0) Box(
                    Modifier
                        .weight(v / max)
                        .fillMaxHeight()
                        .background(meta.second)
                )
            }
            // Fill the remainder of the bar up to the page maximum
            val gap = (1f - row.int("total") / max).coerceAtLeast(0f)
            // When total reaches or exceeds max, no spacer is added and the segments stretch to
            // fill the whole bar in proportion to one another.
            if (gap > 0f) Spacer(Modifier.weight(gap))
        }
        // The fixed width and end alignment keep totals right-aligned in one column across rows.
        Text(
            row.int("total").toString(),
            Modifier.width(56.dp),
            color = ColSystem,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
            maxLines = 2,
        )
    }
}
