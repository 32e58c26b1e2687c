/*
 * When disposed, unregisters the listener it was given from GuildClientState.
 */
package net.valdator.hud.client.guild

import androidx.compose.runtime.DisposableEffectResult

class GuildLiveScreenComposeLambdaInlinedOnDisposeClosure3x0x1(
    private val listener: Runnable,
) : DisposableEffectResult {
    override fun dispose() {
        GuildClientState.removeListener(listener)
    }
}
