/*
 * Turns a per-item content-type function into an index lookup over Pokémon entries.
 */
package net.valdator.hud.client.expedition

private class PokemonStepContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<ExpPokemon>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
