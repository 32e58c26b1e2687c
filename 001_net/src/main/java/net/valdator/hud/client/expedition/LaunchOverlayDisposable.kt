/*
 * Clears the NativeRegistry's suppressed flag when the Compose effect that returned this result is
 * disposed.
 */
package net.valdator.hud.client.expedition

import androidx.compose.runtime.DisposableEffectResult

/** Lifts the registry's suppression when the launch overlay is disposed. */
private class LaunchOverlayDisposable(private val registry: NativeRegistry) : DisposableEffectResult {
    override fun dispose() {
        registry.setSuppressed(false)
    }
}
