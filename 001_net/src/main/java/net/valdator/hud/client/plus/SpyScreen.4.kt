/*
 * Shows the player's guess sheet as a modal over the rest of the screen. GuessDialog reads the
 * "me" object from the state JSON, keeps search, generation and type filters in remembered Compose
 * state, and derives the visible card list from them. It draws a dimmed backdrop that resets the
 * guess and modal flags when tapped, with a fixed-size panel that hands rendering to
 * GuessDialogContent.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpPanel

class SpyScreen : PlusScreenBase() {

    /** Guess sheet over a dimmed backdrop: the player's cards, filtered by search
     *  text, generation and type. */
    @Composable
    private fun GuessDialog(state: JsonObject) {
        val me = evObj(state, "me")
        // A missing "cards" array gives an empty list.
        val cards = me["cards"]?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
        val hasGH = evFlag(evObj(state, "me"), "guessNow")
        // Cards with a species get the model grid.
        val hasModels = cards.any { evStr(it, "species").isNotBlank() }
        // An empty text, 0 and an empty type string each mean that filter is off.
        var q by remember { mutableStateOf("") }
        var gen by remember { mutableStateOf(0) }
        var types by remember { mutableStateOf("") }
        // Cards matching the search text, generation and type filters.
        val shown = remember(cards, q, gen, types) {
            // Trimming makes a blank query match every card, and "  spi " finds "Spider"
            // regardless of case.
            val s = q.trim()
            cards.filter { c ->
                (gen == 0 || evInt(c, "gen") == gen) &&
                    (types.isEmpty() || evWords(c, "types").contains(types)) &&
                    (s.isEmpty() || evStr(c, "name").contains(s, ignoreCase = true))
            }
        }
        // Six per row with models, three for text-only cards.
        val perRow = if (hasModels) 6 else 3
        // Clicking the backdrop closes the dialog.
        Box(
            Modifier.fillMaxSize().background(Color(0xCC000000))
                .clickable { setGuessOpen(false); setGuessCard(""); setModalOpen(false) },
            contentAlignment = Alignment.Center
        ) {
            // The empty onClick is remembered so the lambda stays the same across recompositions.
            ExpPanel(
                Modifier.width(940.dp).height(610.dp).clickable(enabled = false, onClick = remember { {} }),
                SRed, true, 16.dp
            ) {
                // Each filter goes in with a setter that writes its remembered state, so changes
                // recompose and recompute shown; the full card list is passed as well.
                GuessDialogContent(
                    hasModels, shown, cards, state, hasGH,
                    q, { q = it }, gen, { gen = it }, types, { types = it }, perRow
                )
            }
        }
    }

}
