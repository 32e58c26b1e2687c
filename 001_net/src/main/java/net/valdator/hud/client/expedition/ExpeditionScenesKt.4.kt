/*
 * Paints two animated end-of-expedition backdrops onto a Compose DrawScope, one with columns and
 * one with a city skyline. Each one calls sky with three colors, then starfield, then silhouettes
 * and lights. Later draws cover earlier ones, so this order sets the layering. The seed s sets
 * each column's or building's position jitter and height through r, so one s always gives the same
 * layout, while t drives only motion and flicker.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.sin

/** Void expedition end: dark columns with glowing tops above a starfield. */
private fun DrawScope.endVoid(s: Int, t: Float) {
    val top = Color(0xFF020108); val mid = Color(0xFF0C0820); val bot = Color(0xFF2A1A5A)
    sky(top, mid, bot)
    starfield(50, t, 1f)

    // distant column silhouettes
    for (i in 0 until 5) {
        val x = size.width * (0.12f + i * 0.19f + r(i + s, 100) * 0.05f)
        val h = size.height * (0.35f + r(i + s, 101) * 0.3f)
        // The column is width*0.05 wide and stands on the bottom edge. With height 800 and h 400,
        // it spans y 400 to 800.
        drawRect(Color(0xFF0B0714), Offset(x, size.height - h), Size(size.width * 0.05f, h))
        // Drawn after the body, this cap covers the column's top 3px.
        drawRect(Color(0xFF241648), Offset(x, size.height - h), Size(size.width * 0.05f, 3f)) // cap
        // Adding width*0.025, half the column width, centres the glow. It sits 6px above the top.
        glow(Offset(x + size.width * 0.025f, size.height - h - 6f), 26f, Color(0x99FF4FD8))
    }

    // drifting shard, wraps around horizontally
    val dx = t * 14f % (size.width + 120f) - 60f
    // dx cycles through [-60, width+60). The shard reaches 40px left of dx, so at both ends of the
    // cycle it is fully off-screen, which hides the wrap.
    val path = Path().apply {
        moveTo(dx, size.height * 0.3f)
        lineTo(dx - 40f, size.height * 0.26f)
        lineTo(dx - 24f, size.height * 0.3f)
        lineTo(dx - 40f, size.height * 0.34f)
        close()
    }
    drawPath(path, Color(0xFF05030A))

    // lower haze
    glow(Offset(size.width * 0.5f, size.height * 1.05f), size.width * 0.7f, Color(0x558A4FFF))
}

/** City expedition end: skyline at twilight. */
private fun DrawScope.endCity(s: Int, t: Float) {
    val top = Color(0xFF080414); val mid = Color(0xFF241446); val bot = Color(0xFF5B3A8A)
    sky(top, mid, bot)
    starfield(26, t, 0.6f)

    // skyscraper silhouettes
    for (i in 0 until 8) {
        val x = size.width * (i / 8f + 0.02f)
        val bw = size.width * (0.06f + r(i + s, 110) * 0.04f)
        val h = size.height * (0.3f + r(i + s, 111) * 0.38f)
        drawRect(Color(0xFFCFC38A).copy(alpha = 0.85f), Offset(x, size.height - h), Size(bw, h))
        // The cap is 3px wider on each side of the building and sits in the 7px just above its
        // top.
        drawRect(Color(0xFFA89BD0), Offset(x - 3f, size.height - h - 7f), Size(bw + 6f, 7f)) // antenna cap
        // window vents
        for (w in 0 until 3) {
            // sin keeps wAlpha in [0, 1]. Adding i+w shifts the phase per building and per window,
            // so the windows flicker out of step.
            val wAlpha = 0.5f + 0.5f * sin(t * 2f + i + w)
            drawRect(Color(0xFF8A4FFF).copy(alpha = wAlpha), Offset(x + bw * 0.3f, size.height - h + 12f + w * 18f), Size(bw * 0.4f, 5f))
        }
    }
    // ground strip
    drawRect(Color(0xFF1A1030), Offset(0f, size.height * 0.92f), Size(size.width, size.height * 0.08f))
    // Drawn last, the motes sit over the buildings and the ground strip.
    motes(Color(0x99C79AFF), 16, t = t, speed = 0.05f, radial = true, maxR = 2f)
}
