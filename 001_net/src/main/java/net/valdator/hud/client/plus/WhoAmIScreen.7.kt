/*
 * Renders one player's card on the event screen from two JSON objects: the shared game state and
 * that player's entry. Display parts (name, chosen pokemon, solved place, winner mark) read both
 * objects. When control is set, each button sends a "who.h.*" message through EventClient that
 * carries the player's id. The "choose pokemon" button instead writes the screen's pickFor,
 * pickName and modalOpen fields. Which buttons appear depends on the running flag, the player's
 * solved flag and the state's phase.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

/**
 * Screen class built on PlusScreenBase; HostRow below is called once per player entry.
 */
class WhoAmIScreen : PlusScreenBase() {

    // One player's entry: head, name, status pills and, with control, the host buttons.
    @Composable
    fun HostRow(state: JsonObject, person: JsonObject, control: Boolean) {
        // The player's id is read once and sent with every message in this row. It is also
        // compared with the state's winnerId, so the winner pill shows only on the matching
        // player's row.
        val id = evStr(person, "id")
        // The round's running flag chooses which control set is shown, and whether the pokemon
        // line and the voice row appear.
        val running = evFlag(state, "running")
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(LocalGameTheme.current.corner))
            .background(Color(0x33000000)).padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PlayerHead(evStr(person, "name"), 22.dp)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(evStr(person, "name"), color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    // A blank pokemon value is shown as a dash rather than an empty label.
                    if (running) Text("Покемон: ${evStr(person, "pokemon").ifBlank { "—" }}",
                        color = WGold, fontSize = 10.sp)
                }
                if (evFlag(person, "solved")) SPill("УГАДАЛ · ${evInt(person, "place")}", WGreen)
                if (evStr(state, "winnerId") == id) SPill("ПОБЕДИТЕЛЬ", WGold)
            }
            if (control) Row(horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top) {
                // Outside a running round the only control is a removal button.
                if (!running) StaffHoldButton("Убрать", CubeStyle.danger, Modifier.width(100.dp), height = 28.dp) {
                    EventClient.send("who.h.remove") { addProperty("id", id) }
                } else {
                    // The weighted buttons split the row width left over after the fixed-width
                    // buttons.
                    SButton("Случайный", Modifier.weight(1f), "refresh", false, height = 28.dp) {
                        EventClient.send("who.h.reroll") { addProperty("id", id) }
                    }
                    SButton("Выбрать покемона", Modifier.weight(1f), "search", false, height = 28.dp, color = WYellow) {
                        // Request the pokemon pool only if it hasn't arrived yet.
                        if (EventClient.data["who.pool"] == null) EventClient.send("who.h.pool")
                        // Stores the target player and clears any earlier pick name before setting
                        // the modal flag.
                        pickFor = id; pickName = ""; modalOpen = true
                    }
                    // The button sends the opposite of the current solved flag, so its label names
                    // the action. For example, an unsolved player shows "Угадал" and sends
                    // solved=true.
                    SButton(if (evFlag(person, "solved")) "В очередь" else "Угадал",
                        Modifier.width(96.dp), null, false, height = 28.dp) {
                        EventClient.send("who.h.solved") {
                            addProperty("id", id); addProperty("solved", !evFlag(person, "solved"))
                        }
                    }
                    // The turn button is shown only for players who have not yet solved.
                    if (!evFlag(person, "solved"))
                        SButton("Ход", Modifier.width(60.dp), null, false, height = 28.dp) {
                            EventClient.send("who.h.current") { addProperty("id", id) }
                        }
                    // The winner button is hidden while the state's phase is LOBBY.
                    if (evStr(state, "phase") != "LOBBY")
                        SButton("Победитель", Modifier.width(104.dp), null, false, height = 28.dp, color = WGold) {
                            EventClient.send("who.h.winner") { addProperty("id", id) }
                        }
                }
            }
            // Voice-chat moderation, only while a round is running.
            if (control && running) {
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                    // Only kind "mute" or "deaf" is sent, with no target value. The label follows
                    // the player's current muted or deafened flag.
                    SButton(if (evFlag(person, "muted")) "Включить микрофон" else "Выключить микрофон",
                        Modifier.weight(1f), "lock", false, height = 28.dp) {
                        EventClient.send("who.h.voice") { addProperty("id", id); addProperty("kind", "mute") }
                    }
                    SButton(if (evFlag(person, "deafened")) "Включить звук" else "Выключить звук",
                        Modifier.weight(1f), "lock", false, height = 28.dp) {
                        EventClient.send("who.h.voice") { addProperty("id", id); addProperty("kind", "deaf") }
                    }
                }
            }
        }
    }

}
