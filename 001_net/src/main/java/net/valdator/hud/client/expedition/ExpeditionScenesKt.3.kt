/*
 * Paints two animated background scenes onto a Compose DrawScope, one function per scene, each
 * layering sky, glows and shapes in painter's order so later calls cover earlier ones. Both take a
 * seed that shifts positions through r and the ridge helper, and a time value t that drives
 * flicker and bobbing, so repeated redraws with a rising t animate the scene.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.sin

@Suppress("unused")
private fun DrawScope.soulValley(seed: Int, t: Float) {
    sky(
        Color(0xFF05161E), Color(0xFF0E3A4A), Color(0xFF2F8AA0)
    )
    // torch glow in the middle distance.
    glow(
        center = Offset(size.width * 0.5f, size.height * 0.6f),
        radius = size.width * 0.6f,
        color = Color(0x6640E0F0)
    )
    // distant ridges.
    ridge(
        baseFraction = 0.70f, amplitude = 0.20f, detailAmp = 0.02f,
        seed = seed % 6f, color = Color(0xFF1B2A30),
    )
    ridge(
        baseFraction = 0.82f, amplitude = 0.12f, detailAmp = 0.03f,
        seed = 2f + seed % 4, color = Color(0xFF0F181C),
    )
    // torches: little triangles with small glow.
    val torches = 7
    for (i in 0 until torches) {
        val tx = size.width * (0.08f + r(i + seed, 95) * 0.84f)
        val ty = size.height * (0.80f + r(i + seed, 96) * 0.10f)
        // Flicker stays between 0.2 and 1.0, and the i * 3f phase offset keeps torches from
        // flickering in step; at t = 0 torch 0 gets 0.6.
        val flicker = 0.6f + 0.4f * sin(t * 4f + i * 3f)
        val flame = Path().apply {
            // The flame tip rises 22f * flicker above the base, so 0.6 gives a 13.2-pixel flame
            // over a fixed 12-pixel base.
            moveTo(tx, ty - 22f * flicker)
            lineTo(tx - 6f, ty)
            lineTo(tx + 6f, ty)
            close()
        }
        drawPath(flame, Color(0xFF66F2FF).copy(alpha = 0.85f))
        glow(
            center = Offset(tx, ty - 8f), radius = 24f,
            color = Color(0x6640E0F0)
        )
    }
    // rising motes.
    motes(
        color = Color(0xAA9AF6FF), count = 18, t = t,
        speed = 0.06f, rise = true, size = 2f
    )
}

@Suppress("unused")
private fun DrawScope.endIslands(seed: Int, t: Float) {
    sky(
        Color(0xFF05030C), Color(0xFF1B1038), Color(0xFF3A2370)
    )
    starfield(34, t, brightness = 0.78f)
    // Island.
    val ix = size.width * (0.28f + r(seed, 2) * 0.30f)
    // The island bobs up to 3 pixels either way; sin(t * 0.5f) repeats every 4π of t.
    val iy = size.height * 0.62f + sin(t * 0.5f) * 3f
    // The flat top edge spans 0.52 of the width centred on ix, and the jagged underside hangs down
    // at most 0.26 of the height.
    val island = Path().apply {
        moveTo(ix - size.width * 0.26f, iy)
        lineTo(ix + size.width * 0.26f, iy)
        lineTo(ix + size.width * 0.17f, iy + size.height * 0.06f)
        lineTo(ix + size.width * 0.06f, iy + size.height * 0.22f)
        lineTo(ix, iy + size.height * 0.12f)
        lineTo(ix - size.width * 0.08f, iy + size.height * 0.26f)
        lineTo(ix - size.width * 0.17f, iy + size.height * 0.07f)
        close()
    }
    drawPath(
        island,
        Brush.verticalGradient(
            listOf(
                Color(0xFFDAD39A), Color(0xFF6C6A4C), Color(0xFF2A2740)
            ),
            startY = iy, endY = iy + size.height * 0.26f
        )
    )
    // soft glow over the middle of the scene.
    glow(
        center = Offset(size.width * 0.5f, size.height * 0.5f),
        radius = size.width * 0.6f,
        color = Color(0x66B07CFF)
    )
}
