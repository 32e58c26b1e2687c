/*
 * Paints an animated sunset-beach scene onto a DrawScope, with each call drawn over the ones
 * before it: the sky and glow helpers, a sun disc, a sea band, five rippling wave lines and a
 * swaying palm; t drives all the motion.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// ---- sunset_beach ----

private fun DrawScope.sunsetBeach(s: Int, t: Float) {
    sky(Color(0xFF3B2A6B), Color(0xFFD1558A), Color(0xFFFFB35C), stop = 0.72f)
    glow(Offset(size.width * 0.68f, size.height * 0.5f), size.width * 0.32f, Color(0xAAFFF0B0), Color(0x00FFB35C))
    drawCircle(Color(0xFFFFE9A0), size.height * 0.10f, Offset(size.width * 0.68f, size.height * 0.5f))
    // The gradient spans the same range as the rectangle, from 0.62 of the height to the bottom,
    // so both colours land exactly at its edges.
    drawRect(brush = Brush.verticalGradient(listOf(Color(0xFF2A6FA8), Color(0xFF0D2E55)), size.height * 0.62f, size.height), topLeft = Offset(0f, size.height * 0.62f), size = Size(size.width, size.height * 0.38f))
    repeat(5) { row ->
        val path = Path()
        // Rows sit at 0.66, 0.73, 0.80, 0.87 and 0.94 of the height, all inside the sea band.
        val baseY = size.height * (0.66f + row * 0.07f)
        path.moveTo(0f, baseY)
        var x = 0f
        while (x <= size.width) {
            // Each row moves at its own speed (0.8 up to 1.6 per unit of t) with a phase offset of
            // row, and swings ±2.2 px.
            val y = baseY + sin(x * 0.05f + t * (0.8f + row * 0.2f) + row) * 2.2f
            path.lineTo(x, y)
            // With 6 px steps, the last point can stop short of the right edge by up to 6 px.
            x += 6f
        }
        // Lower rows are drawn more opaque, with alpha from 0.10 up to 0.18.
        drawPath(path, Color.White.copy(alpha = 0.10f + row * 0.02f), style = Stroke(width = 1.5f))
    }
    val px = size.width * 0.22f
    drawLine(Color(0xFF2A1A1A), Offset(px, size.height * 0.66f), Offset(px + 6f, size.height * 0.38f), strokeWidth = 3f)
    // The fronds sway together by up to ±0.03 rad.
    val lean = sin(t * 0.9f) * 0.03f
    repeat(5) { i ->
        val ang = -PI.toFloat() / 2f + (i - 2) * 0.55f + lean
        // The +8 on y pulls every frond tip downward so the fronds droop.
        drawLine(Color(0xFF2F9A5E), Offset(px + 6f, size.height * 0.38f),
            Offset(px + 6f + cos(ang) * 24f, size.height * 0.38f + sin(ang) * 18f + 8f), strokeWidth = 3f, cap = StrokeCap.Round)
    }
}
