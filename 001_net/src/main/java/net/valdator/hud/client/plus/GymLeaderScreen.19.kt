/*
 * Renders the team tab from a JsonObject snapshot in one of three states: confirmed rows with a
 * leader-only reset, pending rows with a deposit notice, or a prompt to submit the current party.
 * Actions go out as command strings through GymClient.send, and addSessionAction stamps session
 * fields onto an outgoing object.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

// Composable sections of the team tab (confirmed, pending and submit) and a helper
// that fills in a session action.
class GymLeaderScreen : PlusScreenBase() {
    @Composable
    private fun ColumnScope.ConfirmedTeamSection(team: JsonObject, color: Color, leader: Boolean) {
        // weight(1f) lets the list take the column's leftover height, keeping the reset button
        // below it.
        GymMons(rows(team,"confirmed"), "mon-c", "mbody", color, Modifier.weight(1f).fillMaxWidth())
        // Shown only when leader is true, and the reset command is sent only from the hold
        // callback.
        if (leader) StaffHoldButton("Сбросить команду", CubeStyle.danger, Modifier.width(260.dp), size = 42.dp, what = "гим будет закрыт") {
            GymClient.send("gym.m.team.reset")
        }
    }

    @Composable
    private fun ColumnScope.PendingTeamSection(team: JsonObject, color: Color) {
        GymMons(rows(team,"pending"), "mon-p", "mbody", color, Modifier.weight(1f).fillMaxWidth())
        Text(
            "Покемоны в депозите до решения администрации. Вы получите уведомление.",
            color = CubeStyle.muted,
            fontSize = 11.sp
        )
    }

    @Composable
    private fun ColumnScope.SubmitTeamSection(team: JsonObject, leader: Boolean, color: Color) {
        Text(
            "На проверку уйдёт вся ваша текущая команда Cobblemon (сейчас покемонов: ${int(team,"party")}). " +
                "Они временно окажутся в депозите.",
            color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 15.sp
        )
        // The weighted spacer pushes the submit button to the column's bottom.
        Spacer(Modifier.weight(1f))
        // Disabled for non-leaders and for a party count of zero or less.
        SButton(
            "Отправить текущую команду", Modifier.width(320.dp), "check", enabled = leader && int(team,"party") > 0, height = 38.dp, hStyle = color
        ) { GymClient.send("gym.m.team.submit") }
    }

    /**
     * Mutates j in place and returns Unit. Gson's addProperty replaces any existing "session" or
     * "do" member.
     */
    private fun addSessionAction(j: JsonObject, session: String, action: String) = action.let {
        j.addProperty("session", session)
        j.addProperty("do", it)
    }
}
