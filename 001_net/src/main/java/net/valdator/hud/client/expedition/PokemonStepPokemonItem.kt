/*
 * Draws the grid cell for the pokemon at the given index through PokemonCard, passing whether its
 * key equals the key of the wizard's selected pokemon.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class PokemonStepPokemonItem(
    private val items: List<ExpPokemon>,
    private val location: ExpLocation,
    private val state: WizardState,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val pokemon = items[index]
        PokemonCard(
            pokemon,
            location,
            state.pokemon?.key == pokemon.key,
            remember(state, pokemon) { PokemonStepSelectPokemon(state, pokemon) },
        )
    }
}
