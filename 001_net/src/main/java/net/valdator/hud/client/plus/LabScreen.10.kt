/*
 * Two private drawing helpers for a machine lab screen: one centers a bold step label, and the
 * other paints an animated machine panel. The panel depends only on its arguments, so callers must
 * advance t to make the rings turn and the sparks move.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Centered step label, muted when the step is disabled. */
@Composable
private fun BoxScope.StepButtonContent(label: String, enabled: Boolean) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Enabled steps use the normal text color and disabled ones the muted color.
        Text(label, color = if (enabled) CubeStyle.text else CubeStyle.muted,
            fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/** Procedural drawing for a machine panel: spinning rings, sparks and a progress arc. */
private fun DrawScope.MachinePanelCanvas(running: Boolean, t: Float, color: Color, progress: Float) {
    val cx = size.width / 2f
    // The center sits at 44% of the height, slightly above the middle.
    val cy = size.height * 0.44f
    // Base radius is 30% of the shorter side, so a 200x100 panel gives 30.
    val base = minOf(size.width, size.height) * 0.30f
    // Spinning rings, alternating direction.
    for (i in 0..2) {
        // The three rings have radii of 1, 1.22 and 1.44 times base.
        val r = base * (1f + i * 0.22f)
        val speed = if (running) 1.6f else 0.35f
        // Odd rings spin in reverse, and each ring starts 70 degrees further on.
        val spin = (t * speed * (if (i % 2 == 0) 1f else -1f) * 60f + i * 70f) % 360f
        // From the inner ring outward, alpha drops from 0.55 to 0.31, sweep grows from 110 to 160
        // degrees and stroke thins from 3 to 1.8.
        drawArc(color.copy(alpha = 0.55f - i * 0.12f), spin, 110f + i * 25f, false,
            Offset(cx - r, cy - r), Size(r * 2, r * 2), style = Stroke(3f - i * 0.6f, cap = StrokeCap.Round))
        // A faint 70-degree arc is drawn on the opposite side of the same ring.
        drawArc(color.copy(alpha = 0.25f), spin + 180f, 70f, false,
            Offset(cx - r, cy - r), Size(r * 2, r * 2), style = Stroke(2f, cap = StrokeCap.Round))
    }
    // Orbiting sparks.
    if (running) for (i in 0..13) {
        val ang = t * 2.4f + i * (PI.toFloat() * 2f / 14f)
        // Each spark's orbit radius swings between 0.75 and 1.45 times base.
        val rr = base * (1.1f + 0.35f * sin(t * 1.7f + i))
        drawCircle(Color.White.copy(alpha = 0.8f), 2.2f,
            Offset(cx + cos(ang) * rr, cy + sin(ang) * rr))
    }
    // Progress arc inside.
    val track = Color(0x22FFFFFF)
    drawArc(track, -90f, 360f, false, Offset(cx - base * 0.78f, cy - base * 0.78f),
        Size(base * 1.56f, base * 1.56f), style = Stroke(9f))
    // The sweep equals progress times 360, so 0.5 draws a half circle clockwise from the top.
    drawArc(color, -90f, 360f * progress, false, Offset(cx - base * 0.78f, cy - base * 0.78f),
        Size(base * 1.56f, base * 1.56f), style = Stroke(9f, cap = StrokeCap.Round))
}
