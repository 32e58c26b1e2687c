/*
 * Turns a per-item key function into an index lookup over the Pokémon list.
 */
package net.valdator.hud.client.expedition

private class PokemonStepKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<ExpPokemon>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
