/*
 * Turns a list of JSON battle records into the item function a lazy list calls once per visible
 * position. The function reads the record at that position and lays out one fixed-height row. A
 * single boolean field in the record picks both the accent colour and the headline, so every
 * coloured part of the row always agrees. The list is captured when the object is built and is
 * only read by index.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

// Renders one gym battle record as a row of the stats list.
class StatsTabItemContent(
    private val items: List<JsonObject>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws IndexOutOfBoundsException, so the lazy list's item
        // count must equal items.size.
        val row = items[index]
        val defended = flag(row, "defenderWon")
        // This one colour drives the whole row: the fill at 10% alpha, the border at 40%, and full
        // strength for the side bar and headline.
        val tone = if (defended) GymGreen else GymRed
        Row(
            Modifier.fillMaxWidth().height(60.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(tone.copy(alpha = 0.1f))
                .border(1.dp, tone.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 8 by 36 dp bar in full tone marks the outcome at the row's leading edge.
            Box(
                Modifier.size(8.dp, 36.dp)
                    .background(tone, RoundedCornerShape(4.dp))
            )
            Spacer(Modifier.width(14.dp))
            // The challenger value feeds both the head and the subtitle below.
            PlayerHead(str(row, "challenger"), size = 34.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives this column the width left between the head and the date. A long
            // subtitle therefore ellipsizes instead of pushing the date off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    if (defended) "Гим защищён" else "Гим проигран",
                    color = tone,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                Text(
                    "${str(row, "challenger")} против ${str(row, "defender")}",
                    color = CubeStyle.muted,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The date has no overflow rule and relies on the weighted column leaving it room.
            Text(fmtDate(long_(row, "at")), color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
        }
    }
}
