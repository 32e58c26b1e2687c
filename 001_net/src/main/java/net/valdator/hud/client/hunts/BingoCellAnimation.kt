/*
 * Suspends the caller until one cell's mark animation reaches fully drawn.
 */
package net.valdator.hud.client.hunts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Animates a cell's mark to fully drawn, with a delay staggered by the cell's index. */
internal suspend fun animateCell(draw: Animatable<Float, AnimationVector1D>, cell: HuntTarget) {
    // The delay repeats every seven indices: index 9 waits 120 + 2 * 45 = 210 ms before the 620 ms
    // draw.
    draw.animateTo(1f, tween(620, delayMillis = 120 + (cell.index % 7) * 45))
}
