package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

/**
 * Screen for a turn-based guessing round, whose AnswerCard chooses which controls to show from the
 * round's phase and stage.
 */
class WhoAmIScreen : PlusScreenBase() {

    /**
     * Shows only a hint unless phase is exactly "TURN", so a null or any other phase never shows
     * buttons; during a turn it shows an optional answer line and then one of three button sets
     * chosen by stage.
     */
    @Composable
    private fun ColumnScope.AnswerCard(phase: String?, cur: JsonObject?, stage: String?) {
        if (phase != "TURN") {
            Text("Кнопки появятся во время хода.", color = CubeStyle.muted, fontSize = 10.sp)
            return
        }
        // A null cur makes evStr yield null, which counts as blank, so the answer line is skipped.
        if (!cur?.evStr("pokemon").isNullOrBlank()) {
            Text("Ответ: ${cur?.evStr("pokemon")}", color = WGold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        // Any stage besides "QUESTION" and "AFTER_ANSWER", null included, falls through to the
        // judge buttons.
        when (stage) {
            "QUESTION" -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Yes and No split the row by equal weight, while "?" keeps a fixed 48 dp.
                SButton("Да", Modifier.weight(1f), "check", color = WGreen, height = 38.dp) {
                    // All three answer buttons send one event name and differ only in the value
                    // written into the payload: "yes", "no" or "idk".
                    EventClient.send("who.h.answer") { sendAnswerValue("yes") }
                }
                SButton("Нет", Modifier.weight(1f), "close", color = WRed, height = 38.dp) {
                    EventClient.send("who.h.answer") { sendAnswerValue("no") }
                }
                SButton("?", Modifier.width(48.dp), height = 38.dp) {
                    EventClient.send("who.h.answer") { sendAnswerValue("idk") }
                }
            }
            "AFTER_ANSWER" -> SButton("Завершить ход", Modifier.fillMaxWidth(), "arrow-right", height = 38.dp) {
                // Ending the turn sends the event with no payload block.
                EventClient.send("who.h.endturn")
            }
            else -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                SButton("Правильно", Modifier.weight(1f), "check", color = WGreen, height = 38.dp) {
                    EventClient.send("who.h.judge") { sendJudgeCorrect(true) }
                }
                SButton("Неверно", Modifier.weight(1f), "close", color = WRed, height = 38.dp) {
                    EventClient.send("who.h.judge") { sendJudgeCorrect(false) }
                }
            }
        }
    }

    /**
     * Values are written as strings, so page 3 becomes "3" and the deltas are "-1" and "1".
     */
    private fun JsonObject.sendPageNumber(n: Int) { addProperty("n", n.toString()) }
    private fun JsonObject.sendDeltaBack()    { addProperty("delta", "-1") }
    private fun JsonObject.sendDeltaForward() { addProperty("delta", "1") }
}
