/*
 * Holds one composable lambda that draws a fixed label in transparent color, pushed 256 dp up and
 * left, for callers that need content composed without any visible output.
 */
package net.valdator.hud.client.compose

import androidx.compose.foundation.layout.offset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The lambda is created when the object is first accessed, and every later read of offscreenLabel
 * returns that same instance.
 */
object ComposableSingletons {
    /** Transparent text placed off-screen, so it composes without being visible. */
    val offscreenLabel: @Composable () -> Unit = {
        Text(
            "ValdaTorHUD",
            Modifier.offset((-256).dp, (-256).dp),
            color = Color.Transparent,
        )
    }
}
