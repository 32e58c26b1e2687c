/*
 * Waits out a memo page's timer, then closes that page unless another page replaced it in the
 * meantime.
 */
package net.valdator.hud.client.plus

import kotlinx.coroutines.delay

import net.minecraft.class_310

// Closes a memo page once its timer (plus a short grace period) has run out.
internal suspend fun clearPageAfterDelay(current: MiniGameDialog.Page) {
    if (current.token == "memo") {
        // The timeout is multiplied by 1000 as seconds, so a timeout of 10 waits 11500 ms.
        delay(current.timeout * 1000L + 1500L)
        // The identity check keeps a newer page from being closed by an older timer.
        if (MiniGameDialog.page === current) {
            MiniGameDialog.page = null
            class_310.method_1551().method_1507(null)
        }
    }
}
