/*
 * Renders two control sections of a screen from a JSON state object: nine toggle buttons labelled
 * with Roman numerals, and a player-limit readout with minus and plus buttons. Both sections are
 * ColumnScope extensions, so they must be called inside a Column. They only read state, and every
 * click sends an event through EventClient instead of changing anything locally. All buttons are
 * disabled while running is true or isControl is false.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class WhoAmIScreen : PlusScreenBase() {

    // ── CONTROL page ─────────────────────────────────────────────────────

    @Composable
    private fun ColumnScope.GenSection(state: JsonObject, running: Boolean, isControl: Boolean) {
        // If the "generations" key is missing, the list is empty and no button shows as active.
        val gens = state.get("generations")?.asJsonArray?.map { it.asInt } ?: emptyList()
        // Index 0 holds an empty string so that romans[g] maps 1..9 directly. chunked(5) gives the
        // rows [1..5] and [6..9].
        val romans = listOf("", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX")
        (1..9).chunked(5).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each button's active flag comes only from gens, so a toggle shows up only once
                // new state arrives.
                row.forEach { g ->
                    SButton(
                        text    = romans[g],
                        modifier = Modifier.weight(1f),
                        active  = gens.contains(g),
                        enabled = !running && isControl,
                        outline = WYellow,
                        h       = 30.dp,
                        onClick = {
                            EventClient.send("who.h.gen") { json ->
                                json.addProperty("action", "th_toggle")
                                json.addProperty("gen", g)
                            }
                        },
                    )
                }
                // Empty slots for incomplete rows
                repeat(5 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }

    @Composable
    private fun ColumnScope.MaxSection(state: JsonObject, running: Boolean, isControl: Boolean) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the label the leftover width, which keeps the two 44dp buttons at
            // the right edge.
            Text(
                text     = "Лимит игроков: ${evInt(state, "max")}",
                modifier = Modifier.weight(1f),
                color    = CubeStyle.muted,
                fontSize = 10.sp,
            )
            // Each press sends a delta of 1 as a Long. The shown limit changes only through new
            // state.
            SButton("−", Modifier.width(44.dp), active = false, enabled = !running && isControl,
                h = 28.dp,
                onClick = { EventClient.send("who.h.max") { it.addProperty("action", "change"); it.addProperty("delta", -1L) } })
            SButton("+", Modifier.width(44.dp), active = false, enabled = !running && isControl,
                h = 28.dp,
                onClick = { EventClient.send("who.h.max") { it.addProperty("action", "change"); it.addProperty("delta", +1L) } })
        }
    }
}
