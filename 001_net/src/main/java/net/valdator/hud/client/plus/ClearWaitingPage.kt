/*
 * Closes the waiting page after 1.8 s, clearing page as well so nothing stays open.
 */
package net.valdator.hud.client.plus

import kotlinx.coroutines.delay

import net.minecraft.class_310

// Closes the waiting page if it is still the same one after a short pause.
internal suspend fun clearWaitingPage() {
    val w = MiniGameDialog.waiting
    if (w != null) {
        delay(1800)
        // If waiting was replaced or cleared during the pause, this call does nothing.
        if (MiniGameDialog.waiting === w) {
            MiniGameDialog.waiting = null; MiniGameDialog.page = null
            class_310.method_1551().method_1507(null)
        }
    }
}
