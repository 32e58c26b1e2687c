/*
 * Provides the search, filter and result-list parts of a card-browsing screen built on
 * PlusScreenBase. The query, generation and type live in MutableState holders passed in by the
 * caller: the change handlers write them, and the search field reads the query to decide whether
 * its hint shows. The result list draws an already-filtered list, split into rows of cards.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class SpyScreen : PlusScreenBase() {

    // Search input is capped at 24 characters.
    private fun queryChanged(query: MutableState<String>, q: String) {
        query.value = q.take(24)
    }

    // Picking the already selected generation clears the filter.
    private fun generationToggled(generation: MutableState<Int>, g: Int) {
        // With generation 3 selected, picking 3 sets it to 0 and picking 5 sets it to 5.
        generation.value = if (generation.value == g) 0 else g
    }

    // Picking the already selected type clears the filter.
    private fun typeToggled(type: MutableState<String>, t: String) {
        type.value = if (type.value == t) "" else t
    }

    @Composable
    private fun searchField(query: MutableState<String>, field: @Composable () -> Unit) {
        Box(
            Modifier.fillMaxSize().padding(horizontal = 10.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Box stacks its children in call order, so the hint sits under the field and
            // disappears once any character is typed.
            if (query.value.isEmpty()) {
                Text("Поиск по названию", color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
            }
            field()
        }
    }

    @Composable
    private fun BoxScope.resultList(
        shown: List<JsonObject>,
        perRow: Int,
        models: Boolean,
        now: Boolean,
    ) {
        // Returning early means the LazyColumn is never built for an empty list.
        if (shown.isEmpty()) {
            EvEmpty("Ничего не найдено")
            return
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Each lazy item is one row of up to perRow cards, keyed by its first card's name.
            items(shown.chunked(perRow), key = { rowName(it) }) { row ->
                chunkRow(row, this@SpyScreen, models, now, perRow)
            }
        }
    }

    /**
     * chunked never produces an empty row, so first() always has an element here.
     */
    private fun rowName(row: List<JsonObject>) = evStr(row.first(), "name")

    private fun addGuessCard(spy: SpyScreen, send: JsonObject) {
        // Uses the guessCard of the screen passed in, and Gson's addProperty replaces any existing
        // "card" value.
        send.addProperty("card", spy.guessCard)
    }
}
