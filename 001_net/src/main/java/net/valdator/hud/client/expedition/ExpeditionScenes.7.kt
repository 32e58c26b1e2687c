/*
 * Paints two expedition backdrops onto a DrawScope, each in a fixed back-to-front order: sky, then
 * scenery, then motes animated by time. Later draws cover earlier ones, so reordering calls
 * changes what shows.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

private fun DrawScope.volcanoIsland(seed: Int, time: Float) {
    sky(Color(0xFF2A1040), Color(0xFFB8403A), Color(0xFFFFB06A), stop = 0.70f)
    val w = size.width; val h = size.height

    val cx = w * 0.55f
    // The cone base spans cx ± 0.30w at 0.75h and narrows to a 40-pixel flat top at 0.30h, where
    // the glow and lava are anchored.
    val volcano = Path().apply {
        moveTo(cx - w * 0.30f, h * 0.75f)
        lineTo(cx - 20f, h * 0.30f)
        lineTo(cx + 20f, h * 0.30f)
        lineTo(cx + w * 0.30f, h * 0.75f)
        close()
    }
    drawPath(volcano, Color(0xFF2A1A22))
    glow(Offset(cx, h * 0.30f), w * 0.25f, Color(0xBBFF7A2A))

    val lava = Path().apply {
        moveTo(cx - 12f, h * 0.30f)
        lineTo(cx - 6f, h * 0.50f)
        lineTo(cx + 4f, h * 0.42f)
        lineTo(cx + 12f, h * 0.30f)
        close()
    }
    drawPath(lava, Color(0xFFFF7A2A))

    // The sea starts at 0.74h, just above the cone base, and is drawn after the cone so it hides
    // that edge; at h = 1000 it covers 740 to 1000.
    drawRect(
        Brush.verticalGradient(
            listOf(Color(0xFF1A5A8A), Color(0xFF082848)),
            startY = h * 0.74f, endY = h,
        ),
        topLeft = Offset(0f, h * 0.74f),
        size = Size(w, h * 0.26f),
    )

    motes(Color(0xFFFFB06A), count = 16, time = time, drift = 0.08f, glitter = true, glitterFreq = 2.0f)
}

private fun DrawScope.candyHills(seed: Int, time: Float) {
    sky(Color(0xFF7A5AD0), Color(0xFFFF8AC8), Color(0xFFFFE6A0))
    val w = size.width; val h = size.height

    // Only this first ridge varies with seed: seed 7 gives 1.0 + 2 = 3.0.
    ridge(0.68f, 0.18f, 0.017f, 1.0f + (seed % 5), Color(0xFFFF9EC4))
    ridge(0.78f, 0.14f, 0.022f, 3.0f, Color(0xFF8AE0D0))
    ridge(0.88f, 0.10f, 0.028f, 5.0f, Color(0xFFFFD36B))

    // Posts sit at 0.08w to 0.93w in 0.17w steps; each circle, centred 22 px up with radius 8,
    // overlaps the 18 px stick, cycling pink, cyan and yellow.
    repeat(6) { i ->
        val baseX = w * (0.08f + i * 0.17f)
        val baseY = h * (0.70f + 0.15f * r(i + seed, 170))
        drawLine(Color.White, Offset(baseX, baseY), Offset(baseX, baseY - 18f), strokeWidth = 3f)
        val swirl = listOf(Color(0xFFFF4A8A), Color(0xFF4AD6FF), Color(0xFFFFD34A))
        drawCircle(swirl[i % swirl.size], radius = 8f, center = Offset(baseX, baseY - 22f))
    }

    motes(Color(0xCCFFFFFF), count = 18, time = time, drift = 0.04f, glitter = true, glitterFreq = 2.8f)
}
