/*
 * Paints a moonlit lake by layering calls back to front, so later shapes cover earlier ones; s
 * selects a ridge variant and t animates stars and motes.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

// Moonlit lake scene: sky, stars, a glowing moon, a ridge,
// a water gradient with ripple lines, and drifting motes.
private fun DrawScope.moonlitLake(s: Int, t: Float) {
    sky(Color(0xFF040A1C), Color(0xFF12284A), Color(0xFF2A5A7A))
    starfield(30, t, 0.5f)
    val moon = Offset(size.width * 0.5f, size.height * 0.28f)
    // The glow is drawn before the moon disc so the disc covers its centre.
    glow(moon, size.width * 0.30f, Color(0x66DDEEFF), Color(0x00DDEEFF))
    drawCircle(Color(0xFFEFF6FF), radius = size.height * 0.09f, center = moon)
    // With non-negative s the fifth argument ranges 2 to 5; s = 7 gives 2 + 3 = 5.
    ridge(0.60f, 0.14f, 0.02f, 2f + s % 4, Color(0xFF0A1424))
    // water
    drawRect(
        Brush.verticalGradient(listOf(Color(0xFF1A3A5A), Color(0xFF081628)), size.height * 0.65f, size.height),
        topLeft = Offset(0f, size.height * 0.65f),
        size = Size(size.width, size.height * 0.35f)
    )
    // shimmer lines, narrowing towards the bottom
    for (i in 0..4) {
        // Half-width is 26 - 4i pixels, giving lengths 52 down to 20, at heights 0.68 to 0.88,
        // inside the water starting at 0.65.
        drawLine(
            Color(0x55EFF6FF),
            Offset(size.width * 0.5f - 26f + i * 4f, size.height * (0.68f + i * 0.05f)),
            Offset(size.width * 0.5f + 26f - i * 4f, size.height * (0.68f + i * 0.05f)),
            strokeWidth = 2f
        )
    }
    // Drawn last, so motes sit above water and moon.
    motes(Color(0xAAAFE8FF), 12, t, 0.04f, rising = true, spread = 1.6f)
}
