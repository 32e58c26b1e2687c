/*
 * Staff event pages are built from small Compose helpers and request builders. A titled column and
 * centered chip labels render the page, with the chip matching the selection highlighted.
 * MutableState setters store user input, and JsonObject extensions copy the current state values
 * into request properties. Submit and cancel each send one fixed command through StaffClient.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

@Composable
private fun BoxScope.sectionBody(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The column fills the enclosing Box inside 14dp padding, and children sit 8dp apart below a
    // title capped at two lines.
    Column(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, color = CubeStyle.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2)
        content()
    }
}

private fun defaultChipLabel(v: Int): String {
    return v.toString()
}

@Composable
private fun BoxScope.chipCard(v: Int, selected: Int, label: (Int) -> String) {
    // Highlighting needs exact equality: with v=3, selected=3 gets text color but selected=4 gets
    // muted.
    val on = v == selected
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(label(v), color = if (on) CubeStyle.text else CubeStyle.muted, fontSize = CubeType.caption,
            fontWeight = FontWeight.Bold, maxLines = 2)
    }
}

/**
 * Each setter only overwrites the state's value, so composables reading that state recompose with
 * the new text.
 */
private fun MutableState<String>.onNameChange(v: String) {
    value = v
}

/**
 * sendName, sendCo and sendKick all write the "name" key, so calling two on one JsonObject keeps
 * only the last value.
 */
private fun JsonObject.sendName(name: MutableState<String>) {
    addProperty("name", name.value)
}

// Sends the toggled value: the request asks for the opposite of the current teleport state.
private fun JsonObject.sendTeleportState(teleport: Boolean) {
    addProperty("on", !teleport)
}

private fun MutableState<String>.onCoChange(v: String) {
    value = v
}

private fun JsonObject.sendCo(co: MutableState<String>) {
    addProperty("name", co.value)
}

private fun MutableState<String>.onKickChange(v: String) {
    value = v
}

private fun JsonObject.sendKick(kick: MutableState<String>) {
    addProperty("name", kick.value)
}

private fun MutableState<String>.onBlockChange(v: String) {
    value = v
}

private fun countLabel(v: Int): String {
    // The count is prefixed with a multiplication sign, so 5 renders as "×5".
    return "\u00d7$v"
}

private fun MutableState<Int>.onCountChange(v: Int) {
    value = v
}

/**
 * Both states are read when this is called, so it must run after the user's last edit; count is
 * stored as a JSON number.
 */
private fun JsonObject.sendBlockAndCount(block: MutableState<String>, count: MutableState<Int>) {
    addProperty("name", block.value)
    addProperty("count", count.value)
}

/**
 * Only the fixed command string is sent, and the list is not read.
 */
private fun submitStaffEvent(it: List<*>) {
    StaffClient.send("st.ev.submit")
}

private fun cancelStaffEvent(it: List<*>) {
    StaffClient.send("st.ev.cancel")
}
