/*
 * Compose disposal hook that deletes one Pokémon entry from a shared registry by id.
 */
package net.valdator.hud.client.expedition

import androidx.compose.runtime.DisposableEffectResult

// Removes the Pokémon's registry entry when it leaves the composition.
internal class NativePokemonDisposable(private val registry: NativeRegistry, private val id: String) : DisposableEffectResult {
    /**
     * Only the entry under the id captured at construction is removed.
     */
    override fun dispose() { registry.entries.remove(id) }
}
