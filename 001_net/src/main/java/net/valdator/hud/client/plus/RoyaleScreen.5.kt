/*
 * Renders the royale section of the plus screen from a RoyaleHud.State snapshot: a fixed header
 * card, then either an empty-state message or a lazy list of points and events. Elapsed seconds
 * since the snapshot arrived are computed here once and handed to pointsItems, along with a
 * remembered string that all rows share.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.LocalSecond
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeStyle

class RoyaleScreen : PlusScreenBase() {

    // Draws the royale event card and either an empty-state message or the
    // scrollable list of points and events.
    @Composable
    private fun Points(s: RoyaleHud.State) {
        // Taking the larger of the LocalSecond value and the system clock keeps now from lagging
        // behind real time.
        val now = maxOf(LocalSecond.current.value.toLong(), System.currentTimeMillis())
        // Integer division truncates: receivedAt 10000 and now 12500 give elapsed 2;
        // coerceAtLeast(0) stops a receivedAt ahead of now from going negative.
        val elapsed = ((now - s.receivedAt) / 1000).coerceAtLeast(0)
        // Remembered so it survives recomposition and is shared by every list row through
        // pointsItems.
        val copied = remember { mutableStateOf("") }
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The card's lambda receives the modifier p, which the Row must apply to get the
            // card's layout.
            EvCard("", Modifier.fillMaxWidth().height(70.dp), RoyaleGold) { p ->
                Row(modifier = p, verticalAlignment = Alignment.CenterVertically) {
                    Mdi("castle.png", tint = RoyaleGold, size = 22.dp)
                    Spacer(Modifier.height(2.dp))
                    Column(Modifier.width(18.dp)) {
                        Text(
                            RTL.fix("Состояние"),
                            style = Typ.Body,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(RTL.fix("Последнее событие"), style = Typ.Body, fontSize = 8.sp)
                    }
                    Spacer(Modifier.height(8.dp))
                }
            }
            // The empty state is shown only when both lists are empty; one entry in either shows
            // the list.
            if (s.points.isEmpty() && s.events.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Only a phase of exactly "RUNNING" gets the first message; any other phase
                    // gets the second.
                    Text(
                        if (s.phase == "RUNNING")
                            "Пока ничего не произошло. Все события арены с координатами появятся здесь."
                        else
                            "События и точки появятся во время битвы.",
                        color = CubeStyle.muted,
                        fontSize = 12.sp,
                    )
                }
            } else {
                // weight(1f) gives the list the height left under the card; pointsItems adds its
                // rows through this LazyListScope.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) { pointsItems(s, elapsed, copied, this) }
            }
        }
    }
}
