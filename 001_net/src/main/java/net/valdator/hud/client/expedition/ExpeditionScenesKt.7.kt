/*
 * Paints two animated backdrop scenes onto a Compose DrawScope. Each scene takes a seed that
 * varies its fixed layout and a time value t that drives its motion. Each scene draws in layers:
 * sky first, then background detail, then foreground shapes, then drifting motes, so later layers
 * cover earlier ones.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.sin

private fun DrawScope.coralReef(seed: Int, t: Float) {
    sky(
        Color(0xFF0A5A8A),
        Color(0xFF1A9AB0),
        Color(0xFF63E0C8),
        1f,
    )

    // sunbeams
    repeat(3) { i ->
        val x = size.width * (0.2f + i * 0.3f)
        val beam = Path().apply {
            moveTo(x - 30f, 0f)
            lineTo(x + 30f, 0f)
            // The beam is 60 px wide at the top and 180 px at the bottom, and it leans to the
            // right.
            lineTo(x + 120f, size.height)
            lineTo(x - 60f, size.height)
            close()
        }
        drawPath(beam, Color(0x14FFFFFF))
    }

    // sandy seafloor
    drawRect(Color(0xFFE8D6A0), Offset(0f, size.height * 0.9f), Size(size.width, size.height * 0.1f))

    // corals
    repeat(9) { i ->
        val x = size.width * (0.04f + r(i + seed, 150) * 0.92f)
        val base = size.height * 0.92f
        // i % 4 cycles through the four colours, so corals 0, 4 and 8 share the pink.
        val color = listOf(Color(0xFFFF6B8A), Color(0xFFFFA24A), Color(0xFFB07CFF), Color(0xFFFF8AD0))[i % 4]
        val h = size.height * (0.12f + r(i + seed, 151) * 0.22f)
        repeat(3) { b ->
            drawLine(color, Offset(x, base), Offset(x + (b - 1) * 12f, base - h), 5f, cap = StrokeCap.Round)
            drawCircle(color, 5f, Offset(x + (b - 1) * 12f, base - h))
        }
    }

    // swimming fish
    repeat(5) { i ->
        val x = ((t * (14f + i * 5f) + i * 110f) % (size.width + 60f)) - 30f
        // The fish depth uses r(i, 152) without the seed, so it is the same for every seed.
        val y = size.height * (0.3f + r(i, 152) * 0.4f) + sin(t * 2f + i) * 4f
        val fish = Path().apply {
            moveTo(x, y)
            lineTo(x - 12f, y - 5f)
            lineTo(x - 12f, y + 5f)
            close()
        }
        drawPath(fish, Color(0xFFFFD34A))
    }

    motes(Color(0x88FFFFFF), 22, t, 0.09f, rising = true, speedKick = 3f)
}

private fun DrawScope.autumnWoods(seed: Int, t: Float) {
    sky(Color(0xFF3A2A4A), Color(0xFFD1784A), Color(0xFFFFD39A))
    glow(Offset(size.width * 0.6f, size.height * 0.35f), size.width * 0.35f, Color(0x88FFE0A0), Color(0x00FFB35C))

    // For a non-negative seed, seed % 5 + 1f gives a value from 1 to 5.
    ridge(0.7f, 0.14f, 0.02f, seed % 5 + 1f, Color(0xFFA85A2A))

    // trees
    repeat(7) { i ->
        val x = size.width * (0.05f + i * 0.14f + r(i + seed, 160) * 0.04f)
        val base = size.height * (0.86f + r(i + seed, 161) * 0.06f)
        val trunk = Color(0xFF3A2218)
        drawLine(trunk, Offset(x, base), Offset(x, base - size.height * 0.26f), 4f, cap = StrokeCap.Butt)
        val color = listOf(Color(0xFFE0782A), Color(0xFFD1A22A), Color(0xFFB8402A))[i % 3]
        val r = size.height * 0.12f
        // The crown centre sits 0.30h above the base and the trunk reaches 0.26h, so the crown
        // covers the trunk top.
        drawCircle(color, r, Offset(x, base - size.height * 0.30f))
    }

    // falling leaves
    motes(Color(0xFFE08A3A), 20, t, 0.05f, rising = false, speedKick = 2.4f)
}
