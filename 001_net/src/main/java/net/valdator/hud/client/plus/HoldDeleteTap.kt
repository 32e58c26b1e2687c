/*
 * Writes the press start time into shared state so a hold-to-delete control can measure how long
 * it is held.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Press handler for the hold-to-delete button: stamps [pressedAt] with the time the
 * press started and clears it back to 0 once the press is released or cancelled.
 */
class HoldDeleteTap(
    private val pressedAt: MutableState<Long>,
) : suspend PressGestureScope.(Offset) -> Unit {

    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
        pressedAt.value = System.currentTimeMillis()
        // Suspends until the press is released or cancelled; the result is ignored, so both paths
        // reset the stamp.
        scope.tryAwaitRelease()
        pressedAt.value = 0L
    }
}
