package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

/**
 * Screen for the "whoami" game, supplying its id, title, icon and accent color through the
 * PlusScreenBase overrides.
 */
class WhoAmIScreen : PlusScreenBase() {
    override fun gameId() = "whoami"
    override fun title() = "Кто я?"
    override fun icon() = "user-question-mark"
    override fun accent() = WGold

    data class WLine(val kind: String, val text: String, val color: Color, val canStar: Boolean = false)

    @Composable
    fun ColumnScope.controlPageContent(control: Boolean, state: JsonObject, running: Boolean, phase: String, players: List<*>) {
        if (!control) Text("Партией управляет другой ведущий. Вам доступен только полный сброс.", color = WRed, fontSize = 10.sp, lineHeight = 13.sp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Shows the current player count over the state's "max" value, so 3 players with max 8
            // reads "3/8".
            EvFact("Игроков", "${players.size}/${state.evInt("max")}", WBlue, Modifier.weight(1f))
            EvFact("Заявки", if (state.evFlag("apps")) "открыты" else "закрыты", if (state.evFlag("apps")) WGreen else CubeStyle.muted, Modifier.weight(1f))
        }
        /**
         * Label, icon and the fourth argument all flip on the "apps" flag, but the same
         * "who.h.apps" command is sent in both states; the button is locked while a game runs.
         */
        SButton(if (state.evFlag("apps")) "Закрыть заявки" else "Открыть заявки", Modifier.fillMaxWidth(),
            if (state.evFlag("apps")) "close" else "check", !state.evFlag("apps"), enabled = !running && control, height = 36.dp, flash = WGreen) { EventClient.send("who.h.apps") }
        /**
         * Starting takes a plain click, while stopping a running game needs the hold button.
         */
        if (!running) {
            SButton("Запустить игру", Modifier.fillMaxWidth(), "check", enabled = control, height = 40.dp, flash = WGreen) { EventClient.send("who.h.start") }
        } else {
            StaffHoldButton("Остановить игру", CubeStyle.danger, Modifier.fillMaxWidth(), enabled = control, height = 46.dp, label = "удерживайте") { EventClient.send("who.h.stop") }
        }
        /**
         * Round controls shown only during the INTRODUCTION phase.
         */
        if (phase == "INTRODUCTION") {
            SButton("Начать ходы", Modifier.fillMaxWidth(), "arrow-right", enabled = control, height = 38.dp, flash = WGold) { EventClient.send("who.h.begin") }
            SButton("Раздать всех заново", Modifier.fillMaxWidth(), "refresh", false, enabled = control, height = 34.dp) { EventClient.send("who.h.rerollall") }
        }
        if (phase == "FINISHED") {
            SButton("Следующий случайный раунд", Modifier.fillMaxWidth(), "arrow-right", enabled = control, height = 38.dp, flash = WGreen) { EventClient.send("who.h.next") }
        }
        /**
         * The weighted spacer pushes the reset button to the bottom of the column.
         */
        Spacer(Modifier.weight(1f))
        /**
         * No enabled argument is passed, so a host without control can still use it, as the notice
         * above says.
         */
        StaffHoldButton("Аварийный полный сброс", CubeStyle.danger, Modifier.fillMaxWidth(), height = 46.dp, label = "удерживайте, удалит игру и заявки") { EventClient.send("who.h.reset") }
    }

}
