/*
 * Renders a royale member panel from a RoyaleHud.State: player counts by status across the top,
 * then the members ordered by status, or a placeholder when nobody is listed. Counts and ordering
 * read the same status strings, so any new status must be added to both.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeStyle

class RoyaleScreen : PlusScreenBase() {

    @Composable
    private fun Members(s: RoyaleHud.State) {
        // Players still in the game first, then those out, then the disqualified.
        val order = listOf("ALIVE", "REGISTERED", "OUT", "DISQ")
        // A status missing from order gets index -1 and so sorts before ALIVE; sortedBy is stable,
        // so players with equal status keep their order from s.list.
        val sorted = s.list.sortedBy { order.indexOf(it.status) }

        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // REGISTERED counts as still in the game alongside ALIVE; weight 1f gives each of
                // the three facts a third of the row.
                EvFact("В игре", s.list.count { it.status == "ALIVE" || it.status == "REGISTERED" }.toString(), RoyaleMint, Modifier.weight(1f))
                EvFact("Проиграли", s.list.count { it.status == "OUT" }.toString(), RoyaleRed, Modifier.weight(1f))
                EvFact("Дисквалифицированы", s.list.count { it.status == "DISQ" }.toString(), RoyaleGrey, Modifier.weight(1f))
            }
            if (sorted.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Пока никто не записался.", color = CubeStyle.muted, fontSize = 12.sp) }
            } else {
                // Weight 1f lets the list take the height left under the fact row.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    listItems(sorted, s, this)
                }
            }
        }
    }
}
