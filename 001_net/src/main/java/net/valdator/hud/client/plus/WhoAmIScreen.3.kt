/*
 * Shows a full-screen dialog for choosing a player from the event's pool, filtered by a
 * case-insensitive name search, and maps the round phase to a display label. The pool is read from
 * EventClient.data on each composition. The search text lives in remembered state, and the
 * filtered list is recomputed from it. Any unknown phase falls back to the lobby label.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

import net.valdator.hud.client.expedition.ExpPanel

class WhoAmIScreen : PlusScreenBase() {

    // ── action-pick ───────────────────────────────────────────────────────

    /** Full-screen dialog to choose a player from the pool, filtered by name. */

    @Composable
    private fun PickDialog(target: JsonObject) {
        // Reads the "list" array under "who.pool"; a missing entry or missing list gives an empty
        // pool.
        val pool = (EventClient.data["who.pool"] as JsonObject?)?.get("list")?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
        val query = remember { mutableStateOf("") }
        // Recomputed only when the pool or query changes; a blank query shows everything, and "
        // ann " matches "Joanna".
        val shown = remember(pool, query.value) {
            val q = query.value.trim()
            if (q.isEmpty()) pool else pool.filter { evStr(it, "n").contains(q, ignoreCase = true) }
        }
        fun close() {
            closePickDialog()
        }
        // A translucent backdrop covers the screen; a click outside the panel closes the dialog.
        Box(
            Modifier.fillMaxSize().background(Color(0xCC000000)).clickable { close() },
            contentAlignment = Alignment.Center,
        ) {
            // The panel swallows clicks so they don't reach the backdrop.
            ExpPanel(
                Modifier.width(940.dp).height(610.dp).clickable(enabled = false) {},
                accent = WYellow, scanlines = true, padding = 16.dp,
            ) {
                pickPanelContent(shown, pool, target, query)
            }
        }
    }

    // ── helpers ───────────────────────────────────────────────────────────

    private fun phaseLabel(state: JsonObject): String = when (evStr(state, "phase")) {
        "INTRODUCTION" -> "Ознакомление"
        "TURN" -> "Идут ходы"
        "FINISHED" -> "Раунд завершён"
        else -> "Лобби"
    }
}
