/*
 * Draws one species row of a lazy list by index, taking its flags from shared state.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * One row of the species picker. The row is selected when its species id matches the selected
 * species; species already used are shown disabled.
 */
class WordlePickerItem(
    private val items: List<net.valdator.hud.client.plus.WordleSpecies>,
    private val used: Set<String>,
    private val selected: MutableState<net.valdator.hud.client.plus.WordleSpecies?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val sp = items[index]
        // Remembered per species, so the same click handler is reused across recompositions.
        val onClick = remember(sp) { { selected.value = sp } }
        // Both the selected and disabled checks compare ids, so a different object with the same
        // id still counts.
        net.valdator.hud.client.plus.SpeciesRow(sp, selected = sp.id == selected.value?.id, disabled = sp.id in used, onClick)
    }
}
