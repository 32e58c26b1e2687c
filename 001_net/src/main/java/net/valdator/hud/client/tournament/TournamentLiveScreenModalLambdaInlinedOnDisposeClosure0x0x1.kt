package net.valdator.hud.client.tournament

import androidx.compose.runtime.DisposableEffectResult

class TournamentLiveScreenModalLambdaInlinedOnDisposeClosure0x0x1 : DisposableEffectResult {
    override fun dispose() {
        // Decremented when a tournament dialog leaves composition, pairing with the increment when
        // it opens.
        openTournamentDialogs--
    }
}
