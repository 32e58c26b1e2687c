/*
 * Shows staff event controls in Compose, choosing between a start form and a read-only summary
 * based on whether an active event JSON object is passed in. The form keeps the typed name in
 * remembered state, and the hold button sends "st.ev.start" once held. The summary reads its
 * fields from the JSON. Small helpers below read and write MutableState values.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

// Without an active event: a form to start one; otherwise the event's details.
@Composable
private fun ColumnScope.EventSection(active: JsonObject?) {
    if (active == null) {
        // This state lives only in the null branch, so the typed name is dropped when an event
        // becomes active and this branch leaves composition.
        val name = remember { mutableStateOf("") }
        Text("Запишите ивент, чтобы получить за него баллы после проверки.", color = CubeStyle.muted,
            fontSize = CubeType.body)
        // The field and the button read the same state, so typing relabels the button at once and
        // makes it ready. A whitespace-only name counts as blank.
        FlanField(readName(name), { nameChanged(name, it) }, "Название ивента", maxLength = 30)
        StaffHoldButton(
            if (readName(name).isBlank()) "Введите название" else "Удерживайте, чтобы начать ивент",
            EvPink, ready = readName(name).isNotBlank(), height = 40.dp,
            onComplete = { StaffClient.send("st.ev.start") { sendStart(name, it) } },
        )
    } else {
        Text(active.str("name"), color = CubeStyle.text, fontSize = 16.sp,
            fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2)
        Line("Организатор", active.str("organizer"))
        val co = active.str("co")
        // An empty co-host shows "не назначен" in the muted colour instead of a blank line.
        Line("Помощник", co.ifBlank { "не назначен" }, if (active.str("co").isBlank()) CubeStyle.muted else CubeStyle.text)
        Line("Длительность", "${active.int_("hours")} ч")
        Line("Участников", active.int_("participants").toString(), EvPink)
        // One teleport flag sets both the pill's label and its colour.
        SPill(
            if (active.flag("teleport")) "ТЕЛЕПОРТ ОТКРЫТ" else "ТЕЛЕПОРТ ЗАКРЫТ",
            if (active.flag("teleport")) CubeStyle.success else CubeStyle.muted, icon = "map-pin",
        )
    }
}

/**
 * Writing a state's value schedules recomposition of any composable that read it.
 */
private fun readBlock(delegate: MutableState<String>): String {
    return delegate.value
}

private fun writeCount(delegate: MutableState<Int>, value: Int) {
    delegate.value = value
}

private fun writeBlock(delegate: MutableState<String>, value: String) {
    delegate.value = value
}

private fun readCount(delegate: MutableState<Int>): Int {
    return delegate.value
}

/**
 * The pink accent is shared by the start button and the participant count.
 */
private val EvPink = Color(0xFFFF7ACB)
