/*
 * Press handler that sets pressedAt to the press time, suspends until tryAwaitRelease returns,
 * then sets it to 0, so 0 means not held.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * While the hold button is pressed, records when it went down; resets it to 0 on release.
 */
internal class AlphaHoldButtonPress(
    private val pressedAt: MutableState<Long>,
) {
    suspend operator fun invoke(scope: PressGestureScope, offset: Offset) {
        pressedAt.value = System.currentTimeMillis()
        scope.tryAwaitRelease()
        pressedAt.value = 0L
    }
}
