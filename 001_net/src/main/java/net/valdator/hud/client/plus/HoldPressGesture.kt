/*
 * A nonzero pressedAt means a press is in progress, and zero means none.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Запоминает момент нажатия и сбрасывает его в 0 после отпускания. */
internal suspend fun PressGestureScope.holdPressGesture(
    pressedAt: MutableState<Long>,
    offset: Offset,
) {
    pressedAt.value = System.currentTimeMillis()
    // Suspends until the press is released or cancelled, and the value is reset to zero in both
    // cases.
    tryAwaitRelease()
    pressedAt.value = 0L
}
