/*
 * Builds the team tab of the gym leader screen from a JSON payload. TeamTab reads the nested
 * "team" object and the viewer's leader rights, then stacks cards in a scrolling column: an
 * optional deposit-recovery card, followed by exactly one card chosen by the team state.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

class GymLeaderScreen : PlusScreenBase() {

    // ════════════════════════════════════════════════════════════════════════
    //  TeamTab
    // ════════════════════════════════════════════════════════════════════════
    @Composable
    private fun TeamTab(data: JsonObject, color: Color) {
        // With no "team" object, the tab renders nothing.
        val team     = data.get("team") as? JsonObject ?: return
        // Deputies get the same leader rights. The recovery, confirmed and unsent cards receive
        // this flag, but the pending card does not.
        val isLeader = flag(data, "isLeader") || flag(data, "isDeputy")
        val tState   = str(team, "state")
        val recover  = int(team, "recoverable")

        Column(
            modifier             = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement  = Arrangement.spacedBy(14.dp),
            horizontalAlignment  = Alignment.Start,
        ) {
            // Only a positive count shows the recovery card. A count of 2 puts 2 in the title; a
            // count of 0 hides the card.
            if (recover > 0) {
                Card("Покемоны ждут возврата из депозита · $recover",
                    Modifier.fillMaxWidth().height(110.dp), GymGold) { recoveringContent(isLeader) }
            }
            // Any state other than "confirmed" or "pending", such as an unknown one, falls through
            // to the shorter 190dp unsent card.
            when (tState) {
                "confirmed" -> Card("Активная команда · одобрена",
                    Modifier.fillMaxWidth().height(470.dp), GymGreen) { confirmedContent(team, color, isLeader) }
                "pending"   -> Card("Команда на проверке",
                    Modifier.fillMaxWidth().height(470.dp), GymGold)  { pendingContent(team, color) }
                // No accent: the card falls back to its default
                else        -> Card("Команда не отправлена",
                    Modifier.fillMaxWidth().height(190.dp))           { unsentContent(team, isLeader, color) }
            }
        }
    }
}
