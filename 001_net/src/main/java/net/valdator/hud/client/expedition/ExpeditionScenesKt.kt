/*
 * Draws animated background scenes onto a Compose DrawScope. meadow and deepForest each paint a
 * sky, a glow, layered ridges or tree rows, then overlay drifting particles from motes, with later
 * draws covering earlier ones. Every moving value is computed from the time t and a particle
 * index, so redrawing with a new t advances the animation without stored state.
 */
@file:JvmName("ExpeditionScenesKt")

package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.abs
import kotlin.math.sin

/** Drifting particles that fade in and out while rising or falling. */
private fun DrawScope.motes(
    color: Color, n: Int, t: Float,
    speed: Float, up: Boolean = true, seedOffset: Int = 0, big: Float = 2.4f
) {
    for (i in 0 until n) {
        // The % 1f wraps progress so each particle loops from one edge to the other; the per-index
        // speed and start terms keep particles out of step.
        val phase = (t * (speed * (0.5f + r(i + seedOffset, 50))) + r(i + seedOffset, 51)) % 1f
        val y = if (up) size.height * (1f - phase) else size.height * phase
        val x = r(i + seedOffset, 52) * size.width + sin(t * 0.7f + i) * 6f
        // Alpha is a triangle over phase: zero at both edges and full at the middle, e.g. phase
        // 0.25 gives half the color's alpha.
        val alpha = ((1f - abs(phase * 2f - 1f)) * color.alpha)
        drawCircle(color.copy(alpha = alpha), radius = (1f + r(i + seedOffset, 53) * big), center = Offset(x, y))
    }
}

/** Sparse twinkling starfield. */
private fun DrawScope.starfield(n: Int, t: Float, areaH: Float, color: Color = Color.White) {
    for (i in 0 until n) {
        // The sine term spans 0..1, so brightness swings between 0.35 and 1.0; adding i
        // desynchronises the stars.
        val tw = 0.35f + 0.65f * (0.5f + 0.5f * sin(t * (0.6f + r(i, 8)) + i))
        drawCircle(color.copy(alpha = tw * 0.85f),
            radius = 0.7f + r(i, 9) * 1.4f,
            center = Offset(r(i, 10) * size.width,
                r(i, 11) * size.height * areaH))
    }
}

/** Mountain shoulders + glow + trees + motes. */
private fun DrawScope.meadow(s: Int, t: Float) {
    sky(Color(0xFF1B6E7A), Color(0xFF7FD6C0), Color(0xFFF6E7A0))
    val mx = size.width * (0.25f + r(s, 3) * 0.5f)
    val my = size.height * 0.30f
    glow(Offset(mx, my), size.width * 0.30f, Color(0xAAFFFAD0), Color(0x00FFE08A))
    // mountain shoulders
    ridge(0.62f, 0.22f, 0.018f, s % 7f, Color(0xFF2E8A58))
    // Ridges are drawn back to front, each lower and darker, so nearer layers paint over farther
    // ones.
    ridge(0.71f, 0.18f, 0.022f, 2f + s % 5, Color(0xFF226F46))
    ridge(0.80f, 0.14f, 0.026f, 4f + s % 3, Color(0xFF16513A))
    trees(5, 0.80f, 0.12f, 0.20f, Color(0xFF0F3D2C), s)
    motes(Color(0x33FFFFFF), 7, t, 0.03f, up = false, big = 3f)
}

/** Layered forest canopy + ground bands + rising motes. */
private fun DrawScope.deepForest(s: Int, t: Float) {
    sky(Color(0xFF0B2A2A), Color(0xFF1F5A4A), Color(0xFF7DB58A), 0.9f)
    glow(Offset(size.width * 0.7f, size.height * 0.25f), size.width * 0.5f,
        Color(0x66D5FFC8), Color(0x00D5FFC8))
    // three canopy layers
    for (layer in 0 until 3) {
        // Layers 0..2 give 9, 11 and 13 trees, each lower and darker; each layer's ground band is
        // drawn before the next layer's trees, so it sits behind them.
        val n = 9 + layer * 2
        val col = listOf(Color(0xFF1B4B3A), Color(0xFF12382C), Color(0xFF0A241D))[layer]
        trees(n, 0.55f + layer * 0.12f, 0.28f - layer * 0.04f, 0.46f - layer * 0.06f, col, s + layer * 9)
        // subtle ground band
        drawRect(Color(0x1AB8F0D0), topLeft = Offset(0f, size.height * (0.5f + layer * 0.10f)),
            size = Size(size.width, size.height * 0.12f))
    }
    motes(Color(0xAAC8FF8A), 14, t, 0.05f, up = true, big = 2f)
}
