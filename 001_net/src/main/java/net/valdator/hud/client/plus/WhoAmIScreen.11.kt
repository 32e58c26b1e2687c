/*
 * Renders two parts of the who-am-I game screen from JSON state: the game page's player grid and
 * the lobby card. Both read values through the ev helpers, and the lobby button sends "who.join"
 * or "who.leave" over EventClient.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class WhoAmIScreen : PlusScreenBase() {

    // --- Содержимое страницы игры: игроки по три в ряд ---
    @Composable
    private fun BoxScope.gamePageBody(players: List<JsonObject>, state: JsonObject) {
        // With no players, a placeholder message is shown instead of the list.
        if (players.isEmpty()) EvEmpty("Пока никто не записался") else {
            LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Players are split into rows of three, so 7 players give rows of 3, 3 and 1; each
                // row is keyed by its first player's "id".
                items(players.chunked(3), key = { row -> evStr(row.first(), "id") }) { row -> GamePageRow(row, state) }
            }
        }
    }

    // --- ЛОББИ: карточка сессии ---
    @Composable
    private fun ColumnScope.lobbyCardContent(me: JsonObject, state: JsonObject) {
        // The "in" flag on me is checked first, so a joined player sees the wait message even when
        // applications are closed.
        Text(
            if (evFlag(me, "in")) "Ждите старта: каждому достанется свой покемон."
            else if (!evFlag(state, "apps")) "Ведущий пока не принимает заявки."
            else "Подайте заявку, чтобы играть. Покемона вы узнаете только угадав его.",
            color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp
        )
        Text("Игроков: ${evRows(state, "players").size}/${evInt(state, "max")}", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // The weighted spacer takes the leftover height, pushing the button to the bottom of the
        // card.
        Spacer(Modifier.weight(1f))
        // The join button is disabled while the state's "apps" flag is off.
        if (evFlag(me, "in")) SButton("Снять заявку", Modifier.fillMaxWidth(), mode = "close", false, height = 40.dp) { EventClient.send("who.leave") }
        else SButton("Подать заявку", Modifier.fillMaxWidth(), mode = "check", height = 40.dp, tint = WGreen, enabled = evFlag(state, "apps")) { EventClient.send("who.join") }
    }

}
