package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.NativeRegion
import net.valdator.hud.client.ui.CubeStyle

/**
 * Builds the game page from a JSON state object, and the class declares no fields, so each part
 * shown is chosen by flags read from that object.
 */
class WhoAmIScreen : PlusScreenBase() {

    @Composable
    private fun GamePage(state: JsonObject) {
        val running = evFlag(state, "running")
        val me = evObj(state, "me")
        val players = evRows(state, "players")
        // Left column: lobby/turn card, answers and the leave button; the card region fills the rest.
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top) {
            Column(Modifier.width(330.dp).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // Exactly one card shows: LobbyCard before the game runs, TurnCard while it runs.
                if (!running) LobbyCard(state, me) else TurnCard(state, me)
                // Answer controls need both the control flag and a running game, and either one
                // being false hides them.
                if (evFlag(state, "control") && running) AnswerCard(state)
                // The flag is read from the me object, not from state, so a viewer outside the
                // game sees no leave button even while it runs.
                if (evFlag(me, "in") && running) {
                    // Hold-to-leave button.
                    StaffHoldButton("Выйти из игры", CubeStyle.danger,
                        Modifier.fillMaxWidth(), height = 44.dp, tail = "удерживайте") {
                        // Sends only the event name with no payload, and nothing on this page
                        // changes locally.
                        EventClient.send("who.leave")
                    }
                }
            }
            // Weight 1f gives this region all the width left after the 330 dp column and 14 dp
            // gap, and its content is built from the players rows.
            NativeRegion("whocards", Modifier.weight(1f).fillMaxHeight()) { regionContent(players) }
        }
    }
}
