/*
 * Paints an animated swamp onto a DrawScope back to front (sky, glow, water band, reeds, ripples,
 * fireflies), so later shapes cover earlier ones. Every position scales with the canvas size, s
 * shifts where the reeds sit, and redrawing with a rising t makes the fireflies pulse and drift.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.sin

// Swamp scene: sky, glow, water, reeds, ripples and fireflies.
private fun DrawScope.swamp(s: Int, t: Float) {
    sky(Color(0xFF14201F), Color(0xFF3B5A47), Color(0xFF9DB07A), 0.9f)

    // glow
    val sun = size
    // The glow is centred 30% across and down with a radius of 30% of the width, and the water
    // rect runs from 66% of the height to the bottom (0.66 + 0.34 = 1).
    glow(Offset(sun.width * 0.30f, sun.height * 0.30f), sun.width * 0.30f, Color(0x55E8FFB0), Color(0x00E8FFB0))
    drawRect(color = Color(0xFF263A2E), topLeft = Offset(0f, sun.height * 0.66f), size = Size(sun.width, sun.height * 0.34f))

    // reed silhouettes
    val reedCount = 4
    for (i in 0 until reedCount) {
        val idx = i
        // Before the s-dependent term, the reed x fractions step by 0.26: 0.10, 0.36, 0.62 and
        // 0.88.
        val rx = sun.width * (0.10f + idx * 0.26f + r(idx + s, 70) * 0.08f)
        val b = sun.height * 0.70f
        drawLine(color = Color(0xFF111A14), start = Offset(rx, b), end = Offset(rx + 4f, b - sun.height * 0.32f), strokeWidth = 5f)
        drawLine(color = Color(0xFF111A14), start = Offset(rx + 3f, b - sun.height * 0.20f), end = Offset(rx + 20f, b - sun.height * 0.30f), strokeWidth = 3f)
        drawLine(color = Color(0xFF111A14), start = Offset(rx + 3f, b - sun.height * 0.24f), end = Offset(rx - 16f, b - sun.height * 0.33f), strokeWidth = 3f)
    }
    // water ripples
    val ripples = 5
    for (i in 0 until ripples) {
        val idx = i
        // Ripples fall at 0.74 to 0.94 of the height, inside the water band.
        val ry = sun.height * (0.74f + idx * 0.05f)
        drawLine(color = Color(0x22B8FFC8), start = Offset(0f, ry), end = Offset(sun.width, ry), strokeWidth = 1.5f)
    }
    // fireflies
    val dots = 16
    for (i in 0 until dots) {
        val idx = i
        // Alpha swings between 0.3 and 1.0, and at t = 0 firefly 0 gets 0.65. It is then drawn at
        // 0.85 of that.
        val a = 0.3f + 0.7f * (0.5f + 0.5f * sin(t * 1.4f + idx * 2f))
        // The sine term drifts each firefly up to 8 px left or right.
        drawCircle(color = Color(0xFFD9FF6B).copy(alpha = a * 0.85f), radius = 1.6f, center = Offset(r(idx, 71) * sun.width + sin(t * 0.5f + idx) * 8f, sun.height * (0.40f + r(idx, 72) * 0.4f)))
    }
}
