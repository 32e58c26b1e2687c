/*
 * Renders a game setup screen: a segmented pack picker built from the state's "packs" rows, two
 * counter settings for player limit and spy count, and a lazy list of signed-up players. Private
 * helpers fill an outgoing JsonObject with a setting key and delta, or a player id and an on flag.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class SpyScreen : PlusScreenBase() {

    @Composable
    private fun ColumnScope.packsCard(state: JsonObject, running: Boolean) {
        val rows = buildList {
            for (r in evRows(state, "packs")) {
                // Each pack becomes a triple of id, label and 0; a pack named "Base" with count 12
                // shows as "Base (12)".
                add(Triple(evStr(r, "id"), "${evStr(r, "name")} (${evInt(r, "count")})", 0))
            }
        }
        val cur = evStr(state, "pack")
        Segmented(rows, cur, SViolet, Modifier.fillMaxWidth(),
            onSelect = { packSelected(running, state, it) })
        // Both counters are editable only while the game is not running.
        Setting("Лимит игроков", evInt(state, "max").toString(), "max", !running)
        Setting("Шпионов", evInt(state, "spyCount").toString(), "spies", !running)
    }

    @Composable
    private fun ColumnScope.playersList(players: List<JsonObject>, state: JsonObject) {
        if (players.isEmpty()) {
            // The empty LazyColumn below is still composed after this message.
            Text("Пока никто не записался.", color = CubeStyle.muted, fontSize = 11.sp)
        }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Player ids serve as list keys, so they must be unique or LazyColumn rejects the
            // list.
            items(players, key = { evStr(it, "id") }) { p -> controlPageItem(state, p) }
        }
    }

    // Настройка с полями-счётчиком: − [value] +. Пока игра запущена — заморожена.

    private fun settingSendDecrement(key: String, send: JsonObject) {
        // The delta is sent as the string "-1", not as a number.
        send.addProperty("key", key); send.addProperty("delta", "-1")
    }

    private fun settingSendIncrement(key: String, send: JsonObject) {
        send.addProperty("key", key); send.addProperty("delta", "1")
    }

    private fun hostRowSendId(id: String, send: JsonObject) {
        send.addProperty("id", id)
    }

    private fun hostRowSendIdOnly(id: String, send: JsonObject) {
        send.addProperty("id", id)
    }

    private fun hostRowToggleSend(id: String, alive: Boolean, send: JsonObject) {
        // The flag inverts the current state: an alive player gets "0", a dead one gets "1".
        send.addProperty("id", id); send.addProperty("on", if (alive) "0" else "1")
    }
}
