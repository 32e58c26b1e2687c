/*
 * Turns a per-item span function for a lazy grid into an index lookup. The grid's span scope is
 * passed through unchanged, together with the Pokémon at that index.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class PokemonStepSpanLookup(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<ExpPokemon>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
