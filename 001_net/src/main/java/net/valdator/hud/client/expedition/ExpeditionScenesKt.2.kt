/*
 * Paints two seeded backdrop scenes onto a Compose DrawScope. Each one lays down a sky, adds
 * glows, fills jagged ridge paths closed along the bottom edge, and then draws motes. Ridge shapes
 * depend only on the seed s and the canvas size, and t is used only in the motes call.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.sin

private fun DrawScope.redCanyon(s: Int, t: Float) {
  sky(Color(0xFF2A1B4A), Color(0xFFD1585A), Color(0xFFFFC27A))
  // warm haze
  glow(Offset(size.width * 0.5f, size.height * 0.45f), size.width * 0.45f, Color(0x88FFD9A0), Color(0x00FFB35C))
  // canyon layers
  listOf(Color(0xFFB04A3A), Color(0xFF8E3A33), Color(0xFF6A2C2E)).forEachIndexed { i, col ->
    val yLine = size.height * (0.6f + i * 0.13f)
    val path = Path()
    path.moveTo(0f, size.height)
    var x = 0f
    // Stepping past width + 20 puts the last vertex beyond the right edge, so the ridge reaches
    // the corner without a gap.
    while (x <= size.width + 20f) {
      // w maps the sine into 0..1. Above 0.55 the rim rises 20% of height above yLine, otherwise
      // 4%, giving flat mesas. s % 5 shifts the phase by seed.
      val w = sin(x * 0.02f + i * 2f + s % 5) * 0.5f + 0.5f
      path.lineTo(x, yLine - (if (w > 0.55f) size.height * 0.2f else size.height * 0.04f))
      x += 20f
    }
    path.lineTo(size.width, size.height); path.close()
    drawPath(path, col)
    // strata lines
    for (s2 in 0..2) {
      // Thin dark strata sit 0%, 3% and 6% of height below each layer's baseline.
      val y2 = size.height * (0.6f + i * 0.13f + 0.03f * s2)
      drawLine(Color(0x22000000), Offset(0f, y2), Offset(size.width, y2), strokeWidth = 2f)
    }
  }
  motes(Color(0x44FFD0A0), count = 9, t, rise = 0.05f, twinkle = true, radius = 1.6f)
}

private fun DrawScope.lavaLake(s: Int, t: Float) {
  sky(Color(0xFF1A0707), Color(0xFF4A1208), Color(0xFFB8340F))
  val cx = size.width * (0.3f + r(s, 1) * 0.4f)
  val lakeY = size.height * 0.98f
  // glowing lake mass
  glow(Offset(cx, lakeY), size.width * 0.7f, Color(0x99FF8A2A))
  // rocky shore silhouettes — lumpy connected paths
  for (k in 0..2) {
    val path = Path()
    path.moveTo(0f, size.height)
    var x = 0f
    // Segment counts are 7, 9 and 11 for k = 0..2, so lower ridges get finer jags.
    val seg = size.width / (7 + k * 2)
    var i = 0
    while (x <= size.width + seg) {
      val edge = size.height * (0.52f + k * 0.12f)
      // The peak height cap shrinks from 28% to 23% to 18% of height as k grows, scaled by r.
      val h = edge - r(i + k * 17, 3) * size.height * (0.28f - k * 0.05f)
      path.lineTo(x, h)
      x += seg
      i++
    }
    path.lineTo(size.width, size.height); path.close()
    // Alpha rises 0.55, 0.75, 0.95, darkening each lower ridge.
    drawPath(path, Color(0xFF1B0A08).copy(alpha = 0.55f + k * 0.2f))
  }
  motes(Color(0xFFFFB56B), count = 18, t, rise = 0.08f, twinkle = true, radius = 1.8f)
}
