/*
 * Shows the team as a grid for picking the battle's lead. Clicking a card stores that mon's "uuid"
 * in chosen and sends a "gym.lead.pick" message with the screen id and that uuid. The card whose
 * uuid equals chosen is drawn as selected.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class GymLeadScreen : PlusScreenBase() {

    // Draws the team to pick a lead from: a hint when it is empty, otherwise the cards in rows of three.
    @Composable
    private fun BoxScope.bodyContent(team: List<JsonObject>, ready: Boolean, id: String) {
        if (team.isEmpty()) {
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Нет покемонов, которые могут выйти на бой", color = CubeStyle.text,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("Бой начнётся с порядком по умолчанию.", color = CubeStyle.muted, fontSize = 11.sp)
            }
        } else {
            Column(Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start) {
                // chunked(3) splits the team into rows of at most three, so five mons give rows of
                // 3 and 2. Every row has weight 1f, so all rows get the same height.
                team.chunked(3).forEachIndexed { r, row ->
                    Row(Modifier.fillMaxWidth().weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // r * 3 + c is the mon's index in the whole team, so row 1, column 1 gives
                        // the slot "lead-4".
                        row.forEachIndexed { c, mon ->
                            val slot = "lead-${r * 3 + c}"
                            // The handler is remembered with the screen, mon and id as keys, so it
                            // is rebuilt only when one of them changes.
                            val onPick = remember(this@GymLeadScreen, mon, id) {
                                {
                                    // chosen is set before the send because the message reads
                                    // chosen for its "uuid". Assigning it first makes the message
                                    // carry this mon's uuid.
                                    chosen = str(mon, "uuid")
                                    GymClient.send("gym.lead.pick") {
                                        addProperty("id", id)
                                        addProperty("uuid", chosen)
                                    }
                                }
                            }
                            MonCard(mon, slot, chosen == str(mon, "uuid"), ready,
                                Modifier.weight(1f).fillMaxHeight(), onPick)
                        }
                        // Each spacer takes the space of one missing card, so a row of two gets
                        // one spacer. This keeps its cards as wide as the cards in full rows.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}
