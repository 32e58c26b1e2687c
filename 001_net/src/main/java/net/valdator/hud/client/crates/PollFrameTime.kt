/*
 * Drives two clock states from a 16 ms loop, with tickRate[0] choosing fast or slow updates
 */
package net.valdator.hud.client.crates

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

internal suspend fun pollFrameTime(
    tickRate: BooleanArray,
    frameNow: MutableLongState,
    nowState: MutableLongState,
) {
    // Zero means the first slow-mode pass commits immediately
    var lastFrameCommitNow = 0L
    var lastFastRenderNow = 0L
    while (true) {
        delay(16L)
        val now = System.currentTimeMillis()
        // While ticking, frame time updates every frame and the clock every 100 ms; otherwise both once a second
        if (tickRate[0]) {
            frameNow.longValue = now
            if (now - lastFastRenderNow >= 100L) {
                nowState.longValue = now
                lastFastRenderNow = now
            }
        } else if (now - lastFrameCommitNow >= 1000L) {
            frameNow.longValue = now
            nowState.longValue = now
            lastFrameCommitNow = now
            // Resetting this keeps the 100 ms clock throttle measured from the last slow update
            // when ticking resumes
            lastFastRenderNow = now
        }
    }
}
