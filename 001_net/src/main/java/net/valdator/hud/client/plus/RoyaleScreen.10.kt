/*
 * Builds parts of the Royale screen: a team-check card whose verdict text and colour depend on two
 * flags, and lazy-list item builders for the member list and for the map points followed by an
 * event feed. The card's buttons switch tabs through go, and each list row is keyed so Compose can
 * track it across recompositions.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeStyle

/**
 * The embedded flag is passed unchanged to the base screen.
 */
class RoyaleScreen(embedded: Boolean = false) : PlusScreenBase(embedded) {

    /** Team-check card on the overview tab: verdict text and links to the team and ban-list tabs. */
    @Composable
    private fun ColumnScope.TeamCheckContent(teamKnown: Boolean, teamOk: Boolean) {
        // Unknown is tested first, so teamOk counts only once teamKnown is true; red is used only
        // for a checked team that fails.
        Text(
            if (!teamKnown) "Команда ещё не проверена. Проверка покажет нарушения бан-листа и лимитов."
            else if (teamOk) "Команда подходит под правила формата."
            else "В команде есть нарушения, подробности на вкладке «Команда».",
            color = if (teamKnown && !teamOk) RoyaleRed else CubeStyle.text,
            fontSize = 11.sp,
            lineHeight = 14.sp
        )
        // The weighted spacer takes the leftover height, pushing both buttons to the bottom of the
        // column.
        Spacer(Modifier.weight(1f))
        SButton("Открыть команду", Modifier.fillMaxWidth(), "shield", false, height = 36.dp,
            onClick = { go(RoyaleTab.TEAM) })
        SButton("Бан-лист", Modifier.fillMaxWidth(), "close", false, height = 36.dp, color = RoyaleRed,
            onClick = { go(RoyaleTab.BANS) })
    }

    /** Member list, one row per person keyed by name. */
    private fun LazyListScope.memberItems(sorted: List<RoyaleHud.Person>) {
        // Names must be unique here, because a lazy list needs distinct keys.
        items(sorted, key = { it.name }) { p ->
            Text(p.name, color = CubeStyle.text, fontSize = 11.sp)
        }
    }

    /** Point list followed by the event feed, when there are events. */
    private fun LazyListScope.pointItems(s: RoyaleHud.State) {
        // The "p" prefix keeps point keys apart from the "e" event keys and "feed-title"; for
        // example, kind "camp", x 10 and z -5 give "pcamp10-5".
        items(s.points, key = { "p" + it.kind + it.x + it.z }) { p ->
            Text(p.kind + " " + p.x + " " + p.z, color = CubeStyle.text, fontSize = 11.sp)
        }
        // The header is emitted only when there are events, so an empty feed shows nothing.
        if (s.events.isNotEmpty()) {
            item(key = "feed-title") {
                Text("События", color = CubeStyle.textDim, fontSize = 11.sp)
            }
            // Because ago is part of the key, a change in ago makes Compose treat the row as a new
            // item.
            items(s.events, key = { "e" + it.kind + it.x + it.y + it.z + it.text.hashCode() + it.ago }) { e ->
                Text(e.text, color = CubeStyle.text, fontSize = 11.sp)
            }
        }
    }

    private data class Quad(val label: String, val value: String, val color: Color, val total: Long)
}
