/*
 * Builds the Compose bodies of the spy game's cards from JSON state objects, `me` for the local
 * player and `st` or `state` for the game. Flags in those objects choose texts and buttons, and
 * each button tap sends a "spy." command through EventClient.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class SpyScreen : PlusScreenBase() {

    // Game card content: the skip-vote button and the player list.
    @Composable
    private fun ColumnScope.gamePageBody(players: List<JsonObject>, canVote: Boolean, me: JsonObject, running: Boolean, state: JsonObject) {
        // The empty notice does not replace the list; the LazyColumn below is still laid out.
        if (players.isEmpty()) Text("Пока никто не записался.", color = CubeStyle.muted, fontSize = 11.sp)
        // The label and the selected look both come from the same "skip" flag on `me`.
        if (canVote) SButton(
            if (evFlag(me, "skip")) "Пропуск выбран" else "Пропустить голосование", Modifier.fillMaxWidth(), "arrow-right",
            selected = evFlag(me, "skip"), height = 34.dp, color = SGold,
        ) { EventClient.send("spy.skip") }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            gamePageLazyList(players, me, running, state, canVote)
        }
    }

    // Lobby card content: status texts and the join or leave button.
    @Composable
    private fun ColumnScope.lobbyCardBody(me: JsonObject, st: JsonObject) {
        // The "in" check comes first, so a player who has applied sees the waiting text even after
        // applications close.
        Text(
            when {
                evFlag(me, "in") -> "Ждите старта: роли и карточка раздадутся случайно."
                !evFlag(st, "apps") -> "Ведущий пока не принимает заявки."
                else -> "Подайте заявку, чтобы играть."
            }, color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp,
        )
        Text("Пак: " + evStr(st, "packName"), color = SGold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // The player count is the size of the "players" rows, giving for example "Игроков: 3/8 ·
        // шпионов: 1".
        Text("Игроков: ${evRows(st, "players").size}/${evInt(st, "max")} · шпионов: ${evInt(st, "spyCount")}", color = CubeStyle.muted, fontSize = 10.sp)
        // The weighted spacer takes the leftover height and pushes the button to the bottom of the
        // card.
        Spacer(Modifier.weight(1f))
        if (evFlag(me, "in")) {
            SButton("Снять заявку", Modifier.fillMaxWidth(), "close", selected = false, height = 40.dp) { EventClient.send("spy.leave") }
        } else {
            // Joining is disabled while "apps" is false, but leaving is always enabled.
            SButton("Подать заявку", Modifier.fillMaxWidth(), "check", enabled = evFlag(st, "apps"), color = SGreen, height = 40.dp) { EventClient.send("spy.join") }
        }
    }
}
