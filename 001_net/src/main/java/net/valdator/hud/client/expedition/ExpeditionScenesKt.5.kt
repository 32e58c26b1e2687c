/*
 * Paints two animated seasonal backdrops onto a Compose DrawScope, each taking a seed s and a time
 * t. The seed s feeds the ridge and the placement of the pumpkins and ornaments, while t drives
 * the bat flight, the aurora waves and the ornament flicker. Each scene paints back to front,
 * starting with the sky and ending with motes, so later calls overdraw earlier ones.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.sin

private fun DrawScope.halloween(s: Int, t: Float) {
    sky(Color(0xFF120A24), Color(0xFF3A1A4A), Color(0xFF8A3A2A), 0.85f)
    // moon
    val moon = Offset(size.width * 0.7f, size.height * 0.3f)
    glow(moon, size.width * 0.35f, Color(0x88FFB347), Color(0x00FF8A2A))
    drawCircle(Color(0xFFFFC66B), size.height * 0.13f, moon)
    // For non-negative s, the fourth argument runs from 1 to 4.
    ridge(0.78f, 0.1f, 0.03f, 1f + (s % 4), Color(0xFF150C1E))
    // pumpkin row
    for (i in 0 until 3) {
        val px = size.width * (0.12f + i * 0.3f + r(i + s, 120) * 0.05f)
        val py = size.height * 0.88f
        drawCircle(Color(0xFFFF8A1A), 11f, Offset(px, py - 10f))
        val stem = Path().apply { moveTo(px - 5, py - 14); lineTo(px - 2, py - 20); lineTo(px + 1, py - 14); close() }
        drawPath(stem, Color(0xFF1A0E10))
        val leaf = Path().apply { moveTo(px + 1, py - 14); lineTo(px + 4, py - 20); lineTo(px + 7, py - 14); close() }
        drawPath(leaf, Color(0xFF1A0E10))
    }
    // bats
    for (i in 0 until 6) {
        // The modulus wraps each bat over width plus 40, and subtracting 20 lets it enter and
        // leave off-screen; for example, a width of 300 at t=10 with i=0 gives 200 % 340 - 20 =
        // 180.
        val bx = ((t * (20f + i * 4f) + i * 90f) % (size.width + 40f)) - 20f
        val by = size.height * (0.15f + r(i, 121) * 0.3f) + sin(t * 3f + i) * 6f
        val bat = Path().apply {
            // The middle vertex swings by up to 3 px at a faster rate than the bob, which makes
            // the wings flap.
            moveTo(bx - 8, by); lineTo(bx, by + 3 * sin(t * 12f + i)); lineTo(bx + 8, by)
            lineTo(bx, by + 4); close()
        }
        drawPath(bat, Color(0xFF080410))
    }
    motes(Color(0x66FFB347), 10, t, 0.04f, rise = true, radius = 1.6f)
}

private fun DrawScope.winterFestival(s: Int, t: Float) {
    sky(Color(0xFF071A33), Color(0xFF14506A), Color(0xFF63B8A8), 0.8f)
    // aurora ribbons
    for (i in 0 until 3) {
        val band = Path().apply {
            moveTo(0f, size.height * (0.30f + i * 0.06f))
            var x = 0f
            // The wave is sampled every 10 px, and the explicit lineTo to the width afterwards
            // covers the last partial step.
            while (x <= size.width) {
                val y = size.height * (0.30f + i * 0.06f) + sin(x * 0.02f + t * 0.4f + i) * size.height * 0.08f
                lineTo(x, y); x += 10f
            }
            // The flat base at 0.45 plus the band offset closes the ribbon below its wavy top.
            lineTo(size.width, size.height * (0.45f + i * 0.06f)); lineTo(0f, size.height * (0.45f + i * 0.06f)); close()
        }
        // The index i takes only the values 0 to 2, so it always falls within the three-color
        // list.
        drawPath(band, listOf(Color(0x3350FFB0), Color(0x3380A0FF), Color(0x33C080FF))[i])
    }
    starfield(20, t, 0.4f)
    drawRect(Color(0xFFEAF3FB), Offset(0f, size.height * 0.82f), Size(size.width, size.height * 0.18f))
    // tree
    val cx = size.width * 0.72f
    for (tier in 0 until 4) {
        // Each tier is raised by 0.12 of the height and is narrower by 0.04, so tier 3 has a
        // half-width of 0.08 of the height.
        val ty = size.height * (0.80f - tier * 0.12f)
        val tw = size.height * (0.20f - tier * 0.04f)
        val tree = Path().apply {
            moveTo(cx, ty - size.height * 0.16f); lineTo(cx - tw, ty); lineTo(cx + tw, ty); close()
        }
        drawPath(tree, Color(0xFF1F6B4A))
    }
    for (i in 0 until 8) {
        val orb = listOf(Color(0xFFFF4A4A), Color(0xFFFFD34A), Color(0xFF4AA8FF))[i % 3]
        // The alpha ranges from 0.2 to 1.0.
        val flicker = 0.6f + 0.4f * sin(t * 3f + i)
        drawCircle(
            orb.copy(alpha = flicker),
            2.4f,
            Offset(cx + (r(i + s, 130) - 0.5f) * size.height * 0.3f, size.height * (0.50f + r(i + s, 131) * 0.28f)),
        )
    }
    drawCircle(Color(0xFFFFE066), 5f, Offset(cx, size.height * 0.62f))
    motes(Color(0xDDFFFFFF), 28, t, 0.06f, rise = false, radius = 2.2f)
}
