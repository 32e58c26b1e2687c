/*
 * Renders the staff control section for a spy game inside a column. It shows the player count
 * against the state's "max" field and whether applications are open, then offers buttons that send
 * "spy.h.*" commands through EventClient. The two flags, apps and running, decide which buttons
 * appear and which are enabled, so callers must pass them in line with state. Stop and full reset
 * use StaffHoldButton with a hold prompt rather than a plain tap.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class SpyScreen : PlusScreenBase() {
    companion object {
        @Composable
        private fun ColumnScope.controlPageContent(apps: Boolean, running: Boolean, state: JsonObject, players: List<JsonObject>) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // With 5 players and "max" of 12, this shows "5/12".
                EvFact("Игроков", "${players.size}/${evInt(state, "max")}", SBlue, Modifier.weight(1f))
                EvFact("Заявки", if (apps) "открыты" else "закрыты", if (apps) SGreen else CubeStyle.muted, Modifier.weight(1f))
            }
            // The toggle is disabled while a game runs, so applications change only between games;
            // both directions send the same command.
            SButton(if (apps) "Закрыть заявки" else "Открыть заявки", Modifier.fillMaxWidth(), if (apps) "close" else "check", !apps, enabled = !running, height = 40.dp, tint = SGreen) { EventClient.send("spy.h.apps") }
            // Start and stop are exclusive on running: when it is false, only the start button and
            // the note below it appear.
            if (!running) SButton("Запустить игру", Modifier.fillMaxWidth(), "check", height = 44.dp, tint = SGreen) { EventClient.send("spy.h.start") }
            else StaffHoldButton("Остановить игру", CubeStyle.danger, Modifier.fillMaxWidth(), height = 46.dp, subtitle = "удерживайте") { EventClient.send("spy.h.stop") }
            if (!running) Text("Закроет заявки, раздаст карточки и выберет шпионов случайно.", color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
            val answer = evObj(state, "answer")
            // The answer line appears only when the state's "answer" object has a "name" key.
            if (answer.has("name")) Text("Правильный ответ: ${evStr(answer, "name")}", color = SGold, fontSize = 13.sp, fontWeight = FontWeight.Bold, lineHeight = 16.sp)
            // The weighted spacer pushes the reset button to the bottom, which needs ColumnScope
            // and is why the function extends it.
            Spacer(Modifier.weight(1f))
            StaffHoldButton("Аварийный полный сброс", CubeStyle.danger, Modifier.fillMaxWidth(), height = 46.dp, subtitle = "удерживайте, удалит игру и заявки") { EventClient.send("spy.h.reset") }
        }

        // Picks a pack only while no game is running and only if it differs from the current one.
        private fun selectPack(running: Boolean, state: JsonObject, id: String) {
            // The chosen pack is sent as the "id" property of the command payload.
            if (!running && id != evStr(state, "pack")) EventClient.send("spy.h.pack") { addProperty("id", id) }
        }
    }
}
