/*
 * Builds the spy game's control page from a JSON state object by reading its running flag, phase,
 * player rows and apps flag once and passing them to the card-content helpers. The game card and
 * the players card receive the same player rows. The settings and players cards also receive the
 * screen instance itself.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

class SpyScreen : PlusScreenBase() {

    @Composable
    private fun ControlPage(state: JsonObject) {
        val running = evFlag(state, "running")
        val phase = evStr(state, "phase")
        val players = evRows(state, "players")
        val apps = evFlag(state, "apps")

        // Two fixed-width columns of cards, then the players/roles card filling the remaining width.
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                Modifier
                    .width(330.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // weight(1f) gives the game card whatever column height is left after the fixed
                // 168 dp extras panel below it.
                EvCard("Игра", Modifier.fillMaxWidth().weight(1f)) { gameCardContent(apps, running, state, players) }
                HostExtras("spy", state, Modifier.fillMaxWidth().height(168.dp), true)
            }
            Column(
                Modifier
                    .width(300.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The title shows the phaseLabel value, while the body is driven by the separate
                // phase value.
                EvCard("Этап: ${evStr(state, "phaseLabel")}", Modifier.fillMaxWidth().weight(1f), SViolet) {
                    phaseCardContent(phase, state)
                }
                // The qualified this passes the enclosing SpyScreen, not any receiver the card's
                // content lambda may have.
                EvCard("Пак и настройки", Modifier.fillMaxWidth().height(214.dp)) { settingsCardContent(state, running, this@SpyScreen) }
            }
            // In the Row, weight(1f) gives this card the width left after 330 dp + 300 dp + two 14
            // dp gaps, that is, the full width minus 658 dp.
            EvCard("Игроки и роли", Modifier.weight(1f).fillMaxHeight()) {
                playersCardContent(players, this@SpyScreen, state)
            }
        }
    }

}
