/*
 * Paints two scene backdrops onto a Compose DrawScope, sizing every shape as a fraction of the
 * canvas. Each scene paints back to front, so later shapes cover earlier ones. The seed s feeds r
 * to jitter positions, and t is passed only to motes.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private fun DrawScope.crimsonForest(s: Int, t: Float) {
    // Crimson forest — red canopy over dark trunks
    sky(Color(0xFF200510), Color(0xFF5A0F26), Color(0xFFB02A3E))
    glow(Offset(size.width * .5f, size.height * .3f), size.width * .6f, Color(0x55FF5A6E))

    // far + near trunk rows
    for (layer in 0..1) {
        for (i in 0..6) {
            // Trunks step by width/7.4 from a 5% margin: for i=6 with no jitter, x = .05 + 6/7.4 ≈
            // .86 of the width.
            val x = size.width * (.05f + (i + r(i + layer * 9 + s, 80) * .5f) / 7.4f)
            // The far row stands at 80% of the height and the near row at 92%.
            val base = size.height * (.80f + layer * .12f)
            // Heights use no s, so only x positions change with the seed.
            val h = size.height * (.35f + r(i + layer * 5, 81) * .25f - layer * .08f)
            val shade = if (layer == 0) 0xFF3C0B16 else 0xFF260710
            drawLine(Color(shade), Offset(x, base), Offset(x, base - h), strokeWidth = 7f - layer * 2f)
            // canopy blobs
            drawCircle(Color(0xFFA3122E).copy(alpha = .9f - layer * .2f), h * .30f, Offset(x, base - h))
            drawCircle(Color(0xFFD1304A).copy(alpha = .5f), h * .18f, Offset(x - 5f, base - h - 4f))
        }
    }
    // ground
    drawRect(Color(0xFF16040A), topLeft = Offset(0f, size.height * .88f), size = Size(size.width, size.height * .12f))
    motes(Color(0xFFFF8A9A), 16, t, speed = .05f, drift = true, scale = 1.8f)
}

private fun DrawScope.basaltDeltas(s: Int, t: Float) {
    // Basalt deltas — dark basalt columns over a lava sea
    sky(Color(0xFF101018), Color(0xFF2A2A3C), Color(0xFF5A5468))
    glow(Offset(size.width * .65f, size.height * .75f), size.width * .5f, Color(0x66FF9A4A))

    // basalt columns
    for (i in 0..13) {
        // With no jitter, columns step by width/14 but are .9·width/13 wide, leaving a thin gap
        // between them.
        val x = size.width * (i + r(i + s, 90) * .4f) / 14f
        val w = size.width / 13f
        val top = size.height * (.50f + r(i + s, 91) * .30f)
        // Height runs from top to the canvas bottom.
        drawRect(Color(0xFF1C1C26), topLeft = Offset(x, top), size = Size(w * .9f, size.height - top))
        drawRect(Color(0xFF2E2E3E), topLeft = Offset(x, top), size = Size(w * .9f, 3f)) // lighter top edge
    }
    // lava sea at the bottom
    drawRect(
        Brush.verticalGradient(listOf(Color(0x00FF7A2A), Color(0xAAFF6A1A)),
            startY = size.height * .88f, endY = size.height),
        topLeft = Offset(0f, size.height * .88f), size = Size(size.width, size.height * .12f)
    )
    // motes
    motes(Color(0xAAC8C8D8), 24, t, speed = .07f, drift = false, scale = 1.6f)
}
