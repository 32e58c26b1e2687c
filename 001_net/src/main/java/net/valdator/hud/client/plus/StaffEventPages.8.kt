/*
 * Renders the staff controls for a running event from a JsonObject snapshot of it. Each control
 * sends one StaffClient message keyed "st.ev.*" and fills its payload through the lambda that
 * receives the JsonObject. Text fields keep their own remembered state and are cleared right after
 * sending, without waiting for any reply. Submit and cancel go through the caller's openModal, so
 * their messages are sent only from the modal's action.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

/**
 * Accent colour for the open-teleport button and the block-day chips.
 */
private val EvPink = Color(0xFFFF7ACB)

/** Содержимое секции ивента: телепорт, помощник, исключение, блокировка, проверка и отмена. */
@Composable
private fun EventPage(active: JsonObject?, openModal: (StModal) -> Unit) {
    // A null snapshot means no event is running, so only the hint is shown.
    if (active == null) {
        Text("Когда ивент начнётся, здесь появятся телепорт, помощник, исключение игроков и отправка на проверку.", color = CubeStyle.muted, fontSize = 11.sp)
    } else {
        // The column scrolls because the rows together can exceed the available height.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The button sends the inverse of this flag. With teleport true it shows the warning
            // colour and sends open=false to close it; with false it sends open=true.
            val tele = flag(active, "teleport")
            val teleColor = if (tele) CubeStyle.warning else EvPink
            StaffHoldButton(if (tele) "Удерживайте: закрыть телепорт на ивент" else "Удерживайте: открыть телепорт на ивент", teleColor, height = 38.dp) {
                StaffClient.send("st.ev.tp") { it.addProperty("open", !tele) }
            }
            // This state is remembered only inside the non-null branch, so typed text is dropped
            // once active becomes null.
            var co by remember { mutableStateOf("") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FlanField(co, { co = it }, "Ник помощника", Modifier.weight(1f), 16)
                // Enabled only when a nick is typed and str(active, "co") is blank, so a helper
                // cannot be assigned from here while one is already set.
                SButton("Назначить", Modifier.width(120.dp), "users", false, enabled = co.isNotBlank() && str(active, "co").isBlank(), height = 34.dp) {
                    StaffClient.send("st.ev.co") { it.addProperty("nick", co.trim()) }
                    co = ""
                }
            }
            var kick by remember { mutableStateOf("") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FlanField(kick, { kick = it }, "Ник игрока для исключения", Modifier.weight(1f), 16)
                SButton("Исключить", Modifier.width(120.dp), "x", false, danger = true, enabled = kick.isNotBlank(), height = 34.dp) {
                    StaffClient.send("st.ev.kick") { it.addProperty("nick", kick.trim()) }
                    kick = ""
                }
            }
            var block by remember { mutableStateOf("") }
            // The duration starts at 1 and takes only the chip values 1, 3, 5 or 10. It is not
            // reset after a block, so the next block reuses the last choice.
            var blockDays by remember { mutableStateOf(1) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FlanField(block, { block = it }, "Ник для блокировки на ивенты", Modifier.weight(1f), 16)
                Chips(listOf(1, 3, 5, 10), blockDays, EvPink, { "$it д" }, { blockDays = it })
                SButton("Блок", Modifier.width(90.dp), "shield", false, danger = true, enabled = block.isNotBlank(), height = 34.dp) {
                    StaffClient.send("st.ev.block") {
                        it.addProperty("nick", block.trim())
                        it.addProperty("days", blockDays)
                    }
                    block = ""
                }
            }
            Spacer(Modifier.height(6.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                SButton("Отправить на проверку", Modifier.weight(1f), icon = "check", color = CubeStyle.success, height = 38.dp) {
                    // The trailing lambda of StModal sends the message with an empty payload, so
                    // nothing is sent unless the modal runs it.
                    openModal(StModal("Отправить ивент на проверку?", listOf("После проверки администратор начислит баллы."), "Отправить", false, emptyList()) { StaffClient.send("st.ev.submit") {} })
                }
                SButton("Отменить ивент", Modifier.weight(1f), "x", false, danger = true, height = 38.dp) {
                    openModal(StModal("Отменить ивент?", listOf("Баллы за него начислены не будут."), "Отменить", true, emptyList()) { StaffClient.send("st.ev.cancel") {} })
                }
            }
        }
    }
}
