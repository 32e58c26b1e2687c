/*
 * Calls WhosThatArt.stop with the page's token when the owning Compose effect is disposed.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.DisposableEffectResult

class WhosThatDisposable(private val currentInlined: MiniGameDialog.Page) : DisposableEffectResult {
    override fun dispose() {
        WhosThatArt.stop(currentInlined.token)
    }
}
