/*
 * Draws a full-screen particle layer for a game result. Seeded random pieces are built once per
 * result kind. Each frame turns the frame ticks into a time value and places every piece on a
 * looping top-to-bottom fall with a sideways sway. Wins draw spinning confetti rectangles and
 * losses draw round embers, all positioned as fractions of the canvas size.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import net.valdator.hud.client.expedition.localFrame

/**
 * Pieces of confetti (win) or embers (loss) drifting down the
 * screen with a gentle sway, generated from a fixed seed so the
 * layout stays the same across frames. Driven by [localFrame].
 */
private data class Piece(
    val x: Float,
    val speed: Float,
    val sizeDp: Float,
    val phase: Float,
    val colorIdx: Int,
    val rotBase: Float,
)

private val confettiColors = listOf(
    Color(0xFFFFC34A), Color(0xFFFF7ACB), Color(0xFF5CE1E6),
    Color(0xFF55E6A5), Color(0xFFFFFFFF), Color(0xFFB58CFF),
)

private val emberColors = listOf(
    Color(0xFFFF5470), Color(0xFFFF8A3C), Color(0xFF8C93A8), Color(0xFFB03050),
)

@Composable
private fun Particles(kind: ResultKind) {
    val ticks by localFrame.current
    /**
     * Taking ticks modulo one million before dividing keeps time between 0 and 1000, where float
     * precision still holds.
     */
    val time = (ticks % 1_000_000L) / 1000f
    /**
     * Keyed on kind, so the list is rebuilt only when the result changes, and the fixed seeds
     * reproduce the same pieces.
     */
    val pieces = remember(kind) {
        val rng = Random(if (kind == ResultKind.Win) 7 else 11)
        val n = if (kind == ResultKind.Win) 110 else 54
        List(n) {
            Piece(
                x = rng.nextFloat(),
                speed = 0.10f + rng.nextFloat() * 0.26f,
                sizeDp = 4f + rng.nextFloat() * 7f,
                phase = rng.nextFloat(),
                colorIdx = rng.nextInt(6),
                rotBase = rng.nextFloat() * 360f,
            )
        }
    }
    Canvas(Modifier.fillMaxSize()) {
        val w = size.width; val h = size.height
        val defeat = kind == ResultKind.Loss
        for (piece in pieces) {
            // Faster pieces loop sooner: speed 0.10 gives a cycle of 5.6, while speed 0.36 gives
            // 3.26.
            val cycle = 6.5f - piece.speed * 9f
            val t = ((time * piece.speed + piece.phase) % cycle) / cycle // 0..1
            // Maps t onto -0.06 to 1.04 of the height, so pieces enter and leave just off screen.
            val y = -0.06f + t * 1.10f
            val sway = 0.028f * sin(time * 1.6f + piece.phase * 6.28f)
            val x = piece.x + sway
            val c = if (defeat) emberColors[piece.colorIdx % 4] else confettiColors[piece.colorIdx % 6]
            // Opacity rises from 0.35 to full by y = 0.667, then fades to zero over the last 15%
            // of the cycle; for example, t = 0.925 halves it.
            val alpha = (0.35f + (y * 1.5f).coerceIn(0f, 1f) * 0.65f).coerceIn(0f, 1f)
                .let { a -> a * (1f - (t - 0.85f).coerceIn(0f, 1f) / 0.15f) }
            val cx = x * w; val cy = y * h
            val r = piece.sizeDp
            if (defeat) drawCircle(c, r, Offset(cx, cy), alpha)
            else {
                val rot = piece.rotBase + time * (220f + piece.speed * 400f)
                val rad = rot * (PI.toFloat() / 180f)
                val cosA = cos(rad); val sinA = sin(rad)
                // Corners of a 2r by 0.8r rectangle around the centre, turned by the rotation
                // formula below.
                val local = listOf(Offset(-r, -r * 0.4f), Offset(r, -r * 0.4f), Offset(r, r * 0.4f), Offset(-r, r * 0.4f))
                val path = Path()
                local.forEachIndexed { i, o ->
                    val pt = Offset(cx + o.x * cosA - o.y * sinA, cy + o.x * sinA + o.y * cosA)
                    if (i == 0) path.moveTo(pt.x, pt.y) else path.lineTo(pt.x, pt.y)
                }
                path.close()
                drawPath(path, c, alpha = alpha)
            }
        }
    }
}
