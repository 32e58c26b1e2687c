/*
 * Renders a gym's roster tab with Compose from a JSON payload. Base-class helpers read the roster
 * and candidate arrays and two counters, which are laid out as two columns of equal width.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class GymLeaderScreen : PlusScreenBase() {

    /** Roster tab: the current team on the left, online candidates to add on the right. */
    @Composable
    private fun RosterTab(data: JsonObject, color: Color) {
        // True if either the isLeader or the isDeputy flag is set.
        val leader = flag(data, "isLeader") || flag(data, "isDeputy")
        val people = rows(data, "roster")
        val candidates = rows(data, "candidates")
        val deputies = int_(data, "deputies")
        val members = int_(data, "membersCount")
        // Both columns have weight 1f, so each gets half the width left after the 14 dp gap.
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The roster size is shown against a fixed cap of 4, so three rows read "3/4". The
                // count is not clamped.
                Text("В составе · ${people.size}/4", color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {

                }
            }
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Добавить из игроков в сети", color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The deputy limit of 1 and the member limit of 2 are fixed in this text.
                Text(
                    "Заместители: $deputies/1 · участники: $members/2",
                    color = CubeStyle.muted, fontSize = 11.sp,
                )
                // The empty-state line sits above the list rather than replacing it.
                if (candidates.isEmpty()) {
                    Text(
                        "Сейчас в сети нет свободных игроков.",
                        color = CubeStyle.muted, fontSize = 11.sp,
                    )
                }
                LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {

                }
            }
        }
    }

}
