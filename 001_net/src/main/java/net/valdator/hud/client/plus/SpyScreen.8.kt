/*
 * Renders one host-control card for a single player in a spy game, reading both the shared game
 * state and that player's JSON object. The top row shows the player's head and name, the vote
 * tally during the VOTING phase, and the role and status pills once the game is running. The
 * bottom row holds the actions, each sending an EventClient event that carries the player's id:
 * removal before the game, and during the game an alive toggle plus a "make current" button while
 * questioning.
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

class SpyScreen : PlusScreenBase() {

    @Composable
    fun HostRow(state: JsonObject, person: JsonObject) {
        // Read once per composition and captured by every click lambda below, so each event
        // targets the id this card was composed with.
        val hid = evStr(person, "id")
        // This flag picks both which pills appear and which action set is shown; alive only
        // changes anything while it is true.
        val inGame = evFlag(state, "running")
        val alive = evFlag(person, "alive")
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(LocalGameTheme.current.corner))
                .background(Color(0x33000000))
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PlayerHead(evStr(person, "name"), 22.dp)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        evStr(person, "name"),
                        color = CubeStyle.text,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // «Кто голосует» — видно во время голосования
                    if (evStr(state, "phase") == "VOTING") {
                        // Example: votes 3 with voters A and B gives "Голосов: 3 · за: A, B"; with
                        // no voters only "Голосов: 3" is shown.
                        val v = evInt(person, "votes")
                        val who = evWords(person, "voters")
                        val line = "Голосов: $v" +
                            (if (who.isNotEmpty()) " · за: " + who.joinToString(", ") else "")
                        Text(
                            line,
                            color = SGold,
                            fontSize = 10.sp,
                            lineHeight = 12.sp
                        )
                    }
                }
                // The role pill depends on the spy key being present, so a person object without
                // it shows no role pill at all.
                if (inGame && person.has("spy")) {
                    val isSpy = evFlag(person, "spy")
                    SPill(
                        if (isSpy) "ШПИОН" else "МИРНЫЙ",
                        if (isSpy) SRed else SGold
                    )
                }
                if (inGame) {
                    SPill(if (alive) "В ИГРЕ" else "ВЫБЫЛ", if (alive) SGreen else SRed)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Before the game starts, removal is the only action, and it needs a hold rather
                // than a tap.
                if (!inGame) {
                    StaffHoldButton(
                        label = "Убрать",
                        color = CubeStyle.danger,
                        modifier = Modifier.width(100.dp),
                        height = 28.dp,
                        onHold = { EventClient.send("spy.h.remove") { addProperty("id", hid) } }
                    )
                } else {
                    // A single button works as a toggle: it sends the opposite of the current
                    // alive flag. A living player sends alive=false under "Исключить", and an
                    // eliminated one sends true under "Вернуть".
                    SButton(
                        text = if (alive) "Исключить" else "Вернуть",
                        modifier = Modifier.weight(1f),
                        primary = false,
                        height = 28.dp,
                        color = if (alive) SRed else SGreen,
                        onClick = {
                            EventClient.send("spy.h.alive") {
                                addProperty("id", hid)
                                // The negation is taken from the alive value read at composition,
                                // so the sent value matches what the label showed.
                                addProperty("alive", !alive)
                            }
                        }
                    )
                    // «Назначить ходящим» — только для живых во время вопросов
                    if (alive && evStr(state, "phase") == "QUESTIONING") {
                        // When this button is shown, weight(1f) splits the row width equally
                        // between it and the toggle. Otherwise the toggle fills the whole row.
                        SButton(
                            text = "Назначить ходящим",
                            modifier = Modifier.weight(1f),
                            primary = false,
                            height = 28.dp,
                            onClick = { EventClient.send("spy.h.current") { addProperty("id", hid) } }
                        )
                    }
                }
            }
        }
    }
}
