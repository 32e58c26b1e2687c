/*
 * Paints two landscape backdrops onto a Compose DrawScope, each a private extension that takes an
 * Int s and a Float t. Every shape is placed as a fraction of the canvas size, so the scenes scale
 * with the drawing area. s shifts placements and shape parameters, while t is passed only to the
 * motes call.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope

/** Desert under a low sun: three dune ridges, a few cacti and drifting dust. */
private fun DrawScope.desertDunes(s: Int, t: Float) {
    sky(Color(0xFF3B2A6B), Color(0xFFE07A4A), Color(0xFFFFD58A))

    // Worked example: on a 400-wide canvas, an r result of 0.5 puts the sun at x = 400 × (0.3 +
    // 0.2) = 200.
    val sun = Offset(size.width * (0.3f + r(s, 3) * 0.4f), size.height * 0.42f)
    glow(sun, size.width * 0.4f, Color(0xBBFFE9A0), Color(0x00FFB35C))
    drawCircle(Color(0xFFFFF0B8), radius = size.height * 0.09f, center = sun)

    // The fourth argument climbs from ridge to ridge: with s = 7 the three calls get 1 + 3 = 4, 3
    // + 2 = 5 and 5 + 1 = 6.
    ridge(0.66f, 0.16f, 0.014f, 1f + (s % 4), Color(0xFFD9964F))
    ridge(0.76f, 0.14f, 0.019f, 3f + (s % 5), Color(0xFFC07A3A))
    ridge(0.86f, 0.10f, 0.024f, 5f + (s % 3), Color(0xFF9A5A2A))

    // Three cacti scattered across the dunes.
    val cactus = Color(0xFF2F6B3A)
    for (n in 0 until 3) {
        // Adding n to s gives each cactus different r inputs, and keys 60 and 61 keep its x and
        // ground draws apart.
        val x = size.width * (0.12f + r(s + n, 60) * 0.76f)
        val ground = size.height * (0.80f + r(s + n, 61) * 0.08f)
        // Stem and two arms.
        drawLine(cactus, Offset(x, ground), Offset(x, ground - 22f), strokeWidth = 4f, cap = StrokeCap.Round)
        // Arm offsets are fixed pixels, so cacti stay 22 pixels tall on any canvas size.
        drawLine(cactus, Offset(x, ground - 9f), Offset(x - 8f, ground - 9f), strokeWidth = 3f)
        drawLine(cactus, Offset(x - 8f, ground - 9f), Offset(x - 8f, ground - 16f), strokeWidth = 3f)
        drawLine(cactus, Offset(x, ground - 12f), Offset(x + 8f, ground - 12f), strokeWidth = 3f)
        drawLine(cactus, Offset(x + 8f, ground - 12f), Offset(x + 8f, ground - 19f), strokeWidth = 3f)
    }

    motes(Color(0x44FFE2B0), 10, t, 0.06f, false, speedScale = 1.6f)
}

/** Two ranges of snow-capped peaks above a pale snow band and a line of trees. */
private fun DrawScope.snowPeaks(s: Int, t: Float) {
    sky(Color(0xFF16284A), Color(0xFF4F7FB5), Color(0xFFCFE6F5))

    val sun = Offset(size.width * 0.75f, size.height * 0.25f)
    glow(sun, size.width * 0.35f, Color(0x88FFFFFF), Color(0x00FFFFFF))

    val cloud = Color(0xFFEAF3FB)
    peaks(count = 4, base = 0.78f, minH = 0.35f, maxH = 0.55f, color = Color(0xFF6C86AA), salt = s, snow = Color(0xFFF2F8FF))
    // The salt s + 11 keeps this range's peaks from matching the first range, and because it is
    // drawn later it covers that range's lower slopes.
    peaks(count = 5, base = 0.88f, minH = 0.22f, maxH = 0.38f, color = Color(0xFF3F577A), salt = s + 11, snow = Color(0xFFDDEBFA))
    // The band covers the bottom tenth of the canvas, painting over the lower slopes of both
    // ranges.
    drawRect(cloud, Offset(0f, size.height * 0.9f), Size(size.width, size.height * 0.1f))
    trees(6, 0.84f, 0.10f, 0.16f, Color(0xFF1E3B4C), s + 3)
    motes(Color(0xCCFFFFFF), 26, t, 0.05f, false, speedScale = 2.2f)
}
