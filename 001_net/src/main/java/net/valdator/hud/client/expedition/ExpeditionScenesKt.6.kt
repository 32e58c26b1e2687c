/*
 * Paints two animated backdrops onto a Compose DrawScope by stacking sky, ridges and foreground
 * shapes back to front, so each later draw covers the earlier ones. Both take an integer s that
 * varies the layout and a time t that drives motion, so redrawing with rising t animates the
 * scene. Positions are fractions of the scope's size, so the scenes scale with the canvas.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.cos
import kotlin.math.sin

private fun cherryGarden(scope: DrawScope, s: Int, t: Float) {
    scope.sky(
        Color(0xFF5A8AC0),
        Color(0xFFD8B8E0),
        Color(0xFFFFE6EE),
        stop = 0.85f,
    )
    val sun = Offset(scope.size.width * 0.3f, scope.size.height * 0.3f)
    scope.glow(sun, scope.size.width * 0.3f, Color(0x88FFFFFF), Color(0x00FFFFFF))
    // Kotlin's remainder keeps the sign of s, so this argument ranges from -2 to 6.
    scope.ridge(0.72f, 0.18f, 0.016f, 2f + (s % 5), Color(0xFF9ED6A8))
    scope.ridge(0.82f, 0.12f, 0.024f, 4f, Color(0xFF6FBF8A))
    // Sakura canopies (foreground flat blossom masses).
    repeat(3) { i ->
        val bx = scope.size.width * (0.2f + i * 0.3f)
        val by = scope.size.height * 0.86f
        scope.drawLine(
            Color(0xFF5A3A3A), Offset(bx, by), Offset(bx, by - scope.size.height * 0.30f),
            strokeWidth = 5f,
        )
        // Seven blossoms step 1.2 radians around an ellipse 0.12 by 0.08 of the height, offset by
        // i so each tree differs; 7 times 1.2 passes a full turn, so the last ones overlap the
        // first.
        repeat(7) { k ->
            scope.drawCircle(
                Color(0xFFFF9EC4).copy(alpha = 0.90f),
                radius = scope.size.height * 0.09f,
                center = Offset(
                    bx + cos(k * 1.2f + i) * scope.size.height * 0.12f,
                    by - scope.size.height * 0.34f + sin(k * 1.2f + i) * scope.size.height * 0.08f,
                ),
            )
        }
    }
    scope.motes(Color(0xFFFFB6D2), count = 26, t, 0.05f, snow = false, size = 2.6f)
}

private fun nightFestival(scope: DrawScope, s: Int, t: Float) {
    scope.sky(Color(0xFF05061A), Color(0xFF14183A), Color(0xFF3A2A5A))
    scope.starfield(30, t, 0.6f)
    // Fireworks: radiating particle rings at fixed burst points.
    val bursts = 4
    repeat(bursts) { b ->
        val phase = (t * 0.5f + b * 0.27f) % 1f
        val cx = scope.size.width * (0.2f + b * 0.2f)
        val cy = scope.size.height * (0.2f + r(b + s, 140) * 0.2f)
        val colour = listOf(
            Color(0xFFFF6B8A), Color(0xFFFFD34A),
            Color(0xFF4AD6FF), Color(0xFFB07CFF),
        )[b]
        repeat(14) { k ->
            val a = k * 0.44879895f
            val d = phase * scope.size.height * 0.20f
            val alpha = (1f - phase)
            scope.drawCircle(
                colour.copy(alpha = alpha),
                radius = 2.2f,
                center = Offset(cx + cos(a) * d, cy + sin(a) * d + phase * phase * 18f),
            )
        }
    }
    // Festival ground + lanterns in a line.
    scope.ridge(0.86f, 0.06f, 0.05f, 1f, Color(0xFF0A0A18))
    repeat(10) { i ->
        val lx = scope.size.width * (i + 0.5f) / 10f
        val ly = scope.size.height * (0.80f + sin(i * 0.9f) * 0.02f)
        // Each string spans one slot to the right, so the last one runs past the right edge.
        scope.drawLine(Color(0x44FFFFFF), Offset(lx, ly - 12f), Offset(lx + scope.size.width / 10f, ly - 12f), strokeWidth = 1f)
        val glow = listOf(Color(0xFFFFB347), Color(0xFFFF6B8A), Color(0xFF63E6BE))[i % 3]
        scope.drawCircle(glow.copy(alpha = 0.9f), radius = 4f, center = Offset(lx, ly))
    }
}
