/*
 * Turns a reward's stored id string into a stack for drawing. The lowercased id is split on
 * colons, and the leading segments without '=' give the namespace and path. A known cobblemon
 * species returns early as a Pokémon item, and everything else reaches the registry lookup.
 */
package net.valdator.hud.client.hud

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.item.PokemonItem
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_7923

/** Builds the ItemStack for a reward's stored item id.
 *
 *  - cobblemon:<species> -> Cobblemon's own PokemonItem.from(species,
 *    aspects), using the Species that Cobblemon resolves via
 *    getByIdentifier.
 *  - everything else is looked up in the item registry.
 *
 *  Any failure yields an empty stack. */
object ItemIcons {
    fun stackFor(value: String): class_1799 {
        return try {
            // "namespace:path[:key=value...]"; aspects come as "aspects=a,b,..."
            val parts = value.lowercase().split(':')
            // For "cobblemon:pikachu:aspects=shiny" this keeps [cobblemon, pikachu], and the
            // aspects below become {shiny}.
            val idParts = parts.takeWhile { '=' !in it }
            val id = idParts.joinToString(":")
            val namespace = id.substringBefore(':')
            val path = id.substringAfter(':')
            if (namespace == "cobblemon") {
                // An unresolved species id falls through to the registry lookup rather than
                // returning.
                PokemonSpecies.getByIdentifier(class_2960.method_60655(namespace, path))?.let { species ->
                    val aspects = parts.dropWhile { '=' !in it }
                        .firstOrNull { it.startsWith("aspects=") }
                        ?.substringAfter('=')
                        ?.split(',')
                        ?.filter { it.isNotBlank() }
                        ?.toSet()
                        ?: emptySet()
                    // Because let is inline, this return leaves stackFor itself and skips the
                    // registry lookup.
                    return PokemonItem.from(species, aspects)
                }
            }
            class_1799(class_7923.field_41178.method_10223(class_2960.method_60655(namespace, path)))
        } catch (_: Throwable) {
            class_1799.field_8037
        }
    }
}
