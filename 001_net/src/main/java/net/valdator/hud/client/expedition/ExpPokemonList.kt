/*
 * Wraps ExpPokemon items with their location, minimum level and truncation flag.
 */
package net.valdator.hud.client.expedition

data class ExpPokemonList(
    val location: String,
    val minLevel: Int,
    val truncated: Boolean,
    val items: List<ExpPokemon>
)
