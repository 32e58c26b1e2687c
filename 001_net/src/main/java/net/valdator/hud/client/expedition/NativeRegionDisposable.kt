/*
 * Compose disposal hook that deletes one region from a shared registry, keyed by name.
 */
package net.valdator.hud.client.expedition

import androidx.compose.runtime.DisposableEffectResult

// Removes the named region from the registry when it leaves the composition.
internal class NativeRegionDisposable(private val registry: NativeRegistry, private val name: String) : DisposableEffectResult {
    /**
     * Works on regions, not entries, so item and Pokémon entries are untouched.
     */
    override fun dispose() { registry.regions.remove(name) }
}
