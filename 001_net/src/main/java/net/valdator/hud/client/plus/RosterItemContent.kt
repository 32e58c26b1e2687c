/*
 * Renders the roster entry at index i. The item is cast to a JSON object, its role string picks a
 * display label and accent colour, and both go with the leader flag into a fixed-height panel
 * card.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeStyle

/** Roster list item: maps the member's role to a label and colour and shows it in a panel. */
class RosterItemContent(
    private val items: List<Any?>,
    private val leader: Boolean,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // Every item in the list must be a JsonObject, otherwise this cast throws.
        val p = items[i] as JsonObject
        // Any role value other than LEADER or DEPUTY gets the member label with the muted colour.
        val role = when (str(p, "role")) {
            "LEADER" -> "Лидер" to GymGold
            "DEPUTY" -> "Заместитель" to GymBlue
            else -> "Участник" to CubeStyle.muted
        }
        ExpPanel(Modifier.fillMaxWidth().height(66.dp), padding = 12.dp) { RosterPersonCard(p, role, leader) }
    }
}
