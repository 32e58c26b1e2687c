/*
 * Draws one row of a lazy list from a JSON player entry: a full-width 40dp card holding the
 * player's head, the name and an optional boost pill. The card's selection state and its click
 * both go through the shared PointsNav, which is compared against and given the row's "name"
 * string.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

internal class BoostsPageItemContent(
    val items: List<Any?>,
    val nav: PointsNav,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Each item must be a JsonObject, or this cast throws ClassCastException.
        val row = items[index] as JsonObject
        val name = row.str("name")
        // Selected is true only when nav.member equals this row's name, so one shared value drives
        // highlighting across all rows. A click passes the same name to nav.pick.
        ExpCard(
            modifier = Modifier
            .fillMaxWidth()
            .height(40.dp),
            accent = PtViolet,
            selected = nav.member == name,
            radius = 9.dp,
            onClick = { nav.pick(name) },
        ) {
            Row(
                modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PlayerHead(
                    name = name,
                    size = 24.dp,
                )
                Spacer(Modifier
                .width(8.dp))
                // Weight 1f gives the name the width left after the head, spacer and pill. Long
                // names wrap to two lines and are then cut with an ellipsis.
                Text(
                    text = name,
                    modifier = Modifier
                    .weight(1f),
                    color = CubeStyle.text,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The pill is drawn only when the row's "boost" flag is set.
                if (row.flag("boost")) SPill("БУСТ", PtViolet)
            }
        }
    }
}
