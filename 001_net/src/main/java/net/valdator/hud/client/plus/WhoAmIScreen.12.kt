/*
 * Builds the body of the turn card for a guessing round from a JSON state object. A header shows
 * the round number and the solved count. Below it, the phase decides between the current-turn
 * panel and a waiting notice. In the "TURN" phase, the active player who has not yet solved gets
 * action buttons that send "who.guess" or "who.end" through EventClient. The card keeps no state
 * of its own and recomposes from the arguments the caller passes in.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

// «Кто я?»: карточка хода со счётом раунда, текущим игроком и действиями для того, чей сейчас ход.
class WhoAmIScreen : PlusScreenBase() {

    @Composable
    private fun ColumnScope.turnCardContent(phase: String, state: JsonObject, stage: String, myTurn: Boolean, me: JsonObject) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            EvFact("Раунд", "${evInt(state, "gameRound")}", WGold, Modifier.weight(1f))
            // The solved count is shown against the size of the "players" list, so 2 solved out of
            // 5 rows reads "2/5".
            EvFact("Угадали", "${evInt(state, "solved")}/${evRows(state, "players").size}", WGreen, Modifier.weight(1f))
        }
        if (phase == "TURN") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PlayerHead(evStr(state, "currentName"), 30.dp)
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(if (myTurn) "Ваш ход" else "Ходит ${evStr(state, "currentName")}",
                        color = if (myTurn) WGold else CubeStyle.text, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    Text("Стадия: ${evStr(state, "stageLabel")}", color = CubeStyle.muted, fontSize = 10.sp)
                }
            }
            val answer = evStr(state, "answer")
            // The pill needs both the AFTER_ANSWER stage and an answer other than "NONE". Any
            // value besides "YES" or "NO" shows as unknown in the muted colour.
            if (stage == "AFTER_ANSWER" && answer != "NONE") {
                SPill("Ответ: ${when (answer) { "YES" -> "ДА"; "NO" -> "НЕТ"; else -> "НЕИЗВЕСТНО" }}",
                    when (answer) { "YES" -> WGreen; "NO" -> WRed; else -> CubeStyle.muted })
            }
            // A player who has already solved gets no controls, even on their own turn.
            if (myTurn && !evFlag(me, "solved")) {
                // Any stage other than QUESTION or AFTER_ANSWER falls through to the naming hint.
                when (stage) {
                    "QUESTION" -> {
                        Text("Задайте вопрос голосом. «Да» оставит ход за вами, «Нет» передаст очередь.",
                            color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
                        SButton("Попробовать угадать", Modifier.fillMaxWidth(), "hand", height = 38.dp, color = WGold,
                            onClick = { EventClient.send("who.guess") })
                    }
                    "AFTER_ANSWER" -> {
                        // AFTER_ANSWER offers both guessing and ending the turn, while QUESTION
                        // offers only guessing.
                        SButton("Попробовать угадать", Modifier.fillMaxWidth(), "hand", height = 38.dp, color = WGold,
                            onClick = { EventClient.send("who.guess") })
                        SButton("Закончить ход", Modifier.fillMaxWidth(), "arrow-right", outlined = false, height = 38.dp,
                            onClick = { EventClient.send("who.end") })
                    }
                    else -> {
                        Text("Назовите покемона голосом. Ведущий нажмёт «правильно» или «неверно».",
                            color = WGold, fontSize = 11.sp, lineHeight = 14.sp)
                    }
                }
            }
        } else {
            // Every phase other than TURN and INTRODUCTION shows the round-over text.
            Text(
                if (phase == "INTRODUCTION") "Ознакомьтесь с покемонами других игроков. Ведущий начнёт ходы."
                else "Раунд завершён. Ждите решения ведущего.",
                color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp
            )
        }
    }
}
