/*
 * Renders the host's control card for the current game phase. It reads values from a JSON state
 * object and shows a status line plus buttons, each of which sends one fixed command string
 * through EventClient. Which controls appear depends only on the phase string and a few state
 * fields.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class SpyScreen : PlusScreenBase() {

    @Composable
    private fun ColumnScope.controlPageEvCardContent(phase: String, state: JsonObject) {
        when (phase) {
            "INTRODUCTION" -> {
                Text("Игроки изучают карточки. Когда все готовы, начните вопросы.",
                    color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
                SButton("Начать вопросы", Modifier.fillMaxWidth(),
                    "check", height = 40.dp, color = SGreen,
                    onClick = { EventClient.send("spy.h.begin") })
            }
            "QUESTIONING" -> {
                val a = evStr(state, "asker"); val t = evStr(state, "target")
                // A blank target shows only the asker. For example, asker "A" with an empty target
                // gives "Вопрос: A", and with target "B" it gives "Вопрос: A → B".
                Text("Вопрос: $a" + if (t.isBlank()) "" else " → $t",
                    color = CubeStyle.text, fontSize = 11.sp, lineHeight = 14.sp)
                // Only one of the two turn buttons is shown, chosen by turnActive, while the
                // vote-start button below is shown in both cases.
                if (!evFlag(state, "turnActive")) {
                    SButton("Включить ход", Modifier.fillMaxWidth(),
                        "check", height = 38.dp, color = SGreen,
                        onClick = { EventClient.send("spy.h.turn.enable") })
                } else {
                    SButton("Завершить ход", Modifier.fillMaxWidth(),
                        "arrow-right", height = 38.dp, color = SGold,
                        onClick = { EventClient.send("spy.h.turn.done") })
                }
                SButton("Запустить голосование", Modifier.fillMaxWidth(),
                    "hand", height = 38.dp, color = SRed,
                    onClick = { EventClient.send("spy.h.vote.start") })
            }
            "VOTING" -> {
                val count = evInt(state, "votesTotal")
                val skips = evWords(state, "skips")
                // With 3 votes and skips [x, y] this reads "Голосов: 3 · пропуск: x, y". With no
                // skips the suffix is left out.
                Text("Голосов: $count" + if (skips.isNotEmpty()) " · пропуск: ${skips.joinToString(", ")}" else "",
                    color = CubeStyle.text, fontSize = 11.sp, lineHeight = 14.sp)
                SButton("Завершить голосование", Modifier.fillMaxWidth(),
                    "check", height = 38.dp, color = SGreen,
                    onClick = { EventClient.send("spy.h.vote.close") })
                // Cancelling needs a hold, and its command is sent only from onConfirm. Closing
                // the vote takes a single click.
                StaffHoldButton("Отменить голосование", CubeStyle.danger, Modifier.fillMaxWidth(),
                    height = 46.dp, holdText = "удерживайте",
                    onConfirm = { EventClient.send("spy.h.vote.cancel") })
            }
            "FINISHED" -> {
                // No buttons are offered in this phase, so no command can be sent from it.
                Text("Игра завершена. Остановите её, чтобы начать новую.", color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp)
            }
            else -> { // fallback
                Text("Кнопки этапов появятся после запуска игры: ознакомление, вопросы, голосование.",
                    color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp)
            }
        }
    }

}
