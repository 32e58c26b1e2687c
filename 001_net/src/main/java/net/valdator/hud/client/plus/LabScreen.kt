/*
 * Requests lab state when opened and again every five seconds while composed, and keeps the modal
 * flag matched to whether a result is shown.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay

class LabScreen : PlusScreenBase() {

    override fun onOpened() = labRequest("lab.open")

    override fun onEscape(): Boolean {
        // Escape first dismisses a shown result and consumes the key; it returns false only when
        // no result is shown.
        if (LabClientState.result != null) {
            LabClientState.result = null
            setModalOpen(false)
            return true
        }
        return false
    }

    @Composable
    override fun content() {
        // Resync cada 5s.
        LaunchedEffect(Unit) {
            while (true) {
                delay(5_000)
                labRequest("lab.open")
            }
        }
        setModalOpen(LabClientState.result != null)
        LabContent()
    }
}
