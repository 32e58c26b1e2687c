/*
 * Wires the Alpha Lab into the PlusScreenBase lifecycle: data is requested on open and then
 * polled, Esc first dismisses a result modal, and each composition syncs the modal flag with
 * AlphaClientState.result.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay

/**
 * The Alpha Lab screen. Requests fresh data (`alpha.open`) when opened and every 5s while open.
 */
class AlphaLabScreen : PlusScreenBase() {
    override fun onOpened() {
        alphaRequest("alpha.open")
    }

    override fun onEscape() = if (AlphaClientState.result != null) {
        // The result modal owns Esc: dismiss it, keeping the Alpha Lab beneath.
        AlphaClientState.result = null
        setModalOpen(false)
        true
    } else false

    @Composable
    override fun content() {
        LaunchedEffect(Unit) {
            while (true) {
                // The loop lives as long as the composition, and the first poll comes 5s after the
                // open request.
                delay(5_000)
                alphaRequest("alpha.open")
            }
        }
        // The modal is open while a result is shown.
        setModalOpen(AlphaClientState.result != null)
        AlphaLabContent()
    }
}
