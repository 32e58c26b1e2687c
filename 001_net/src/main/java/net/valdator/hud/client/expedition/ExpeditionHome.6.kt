package net.valdator.hud.client.expedition

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.sin

// Draws an empty slot's animated dashed border; the receiver holds the current frame time.
private fun State<Long>.emptySlotBorder(): DrawScope.() -> Unit = {
            // Dashed border that orbits slowly.
            val dash = 14f; val gap = 10f
            val phaseNow = (this@emptySlotBorder.value % 100_000L).toFloat() / 1000f
            drawRoundRect(
                color = expAccent.copy(alpha = 0.28f + 0.12f * sin(phaseNow * 2f)),
                topLeft = Offset(10f, 10f),
                size = Size(size.width - 20f, size.height - 20f),
                cornerRadius = CornerRadius(16f, 16f),
                style = Stroke(
                    width = 2f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, gap), -phaseNow * 18f)
                )
            )
        }

// Draws an empty slot's pulsing radial glow.
private fun emptySlotGlow(pulse: Float) : DrawScope.() -> Unit = {
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(expAccent.copy(alpha = 0.18f + 0.18f * pulse), Color.Transparent)
        ),
        radius = size.minDimension * 0.85f
    )
}
