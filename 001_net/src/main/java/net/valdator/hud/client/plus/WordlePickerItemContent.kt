/*
 * Draws one SpeciesRow per index, marking whether the species is selected and whether its id is in
 * used; clicking a row writes its species into the shared selected state.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Row content for each species in the Wordle picker list; clicking a row
 * makes it the selected species.
 */
internal class WordlePickerItemContent(
    private val items: List<WordleSpecies>,
    private val used: Set<String>,
    private val selectedState: MutableState<WordleSpecies?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, it: Int) {
        val item = items[it]
        // Selection is matched by id rather than by object identity.
        val isSelected = item.id == selectedState.value?.id
        SpeciesRow(
            species = item,
            isSelected = isSelected,
            isUsed = (item.id in used),
        ) {
            // Writing the shared state makes the rows that read it recompose with the new
            // selection.
            selectedState.value = item
        }
    }
}
