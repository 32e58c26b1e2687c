/*
 * Paints a procedural landscape backdrop into a Compose DrawScope: drawScene picks one scene
 * painter from category and variant, and the helpers below (sky, glow, ridge, peaks, trees) are
 * the primitives those painters layer. Placement comes from hash01 keyed by item index plus salt,
 * with a fixed second key per property, so nothing is stored between frames and redraws stay
 * stable. Unknown categories fall through to the normal set, and unknown variants to each set's
 * else scene. The darkening gradient always runs last, over whichever scene was painted.
 */
package net.valdator.hud.client.expedition

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.sin
import net.valdator.hud.client.crates.hash01

/**
 * Procedural scene painters for expedition stops, chosen by category and
 * variant. Each scene is built from layered primitives (sky gradient, ridges,
 * peaks, trees). Hashed values are seeded by `salt`, so a given salt always
 * produces the same layout; `t` is passed through to every scene painter.
 */

fun DrawScope.drawScene(category: String, variant: Int, salt: Int, t: Float) {
    // Masking keeps the low 16 bits, so s is always 0..65535 and never negative (salt -1 becomes
    // 65535); salts that differ only above bit 15 give identical scenes.
    val s = salt and 0xFFFF
    when (category) {
        "nether" -> when (variant) {
            1 -> crimsonForest(this, s, t)
            2 -> basaltDeltas(this, s, t)
            3 -> soulValley(this, s, t)
            else -> lavaLake(this, s, t)
        }
        "end" -> when (variant) {
            1 -> endVoid(this, s, t)
            2 -> endCity(this, s, t)
            else -> endIslands(this, s, t)
        }
        "thematic" -> when (variant) {
            1 -> halloween(this, s, t)
            2 -> winterFestival(this, s, t)
            3 -> cherryGarden(this, s, t)
            4 -> nightFestival(this, s, t)
            5 -> coralReef(this, s, t)
            6 -> autumnWoods(this, s, t)
            7 -> moonlitLake(this, s, t)
            8 -> volcanoIsland(this, s, t)
            9 -> candyHills(this, s, t)
            else -> sunsetBeach(this, s, t)
        }
        else -> when (variant) {
            1 -> deepForest(this, s, t)
            2 -> desertDunes(this, s, t)
            3 -> snowPeaks(this, s, t)
            4 -> swamp(this, s, t)
            5 -> redCanyon(this, s, t)
            else -> meadow(this, s, t)
        }
    }
    // Shared dark gradient over the lower part of every scene.
    drawRect(
        brush =
            Brush.verticalGradient(
                colors = listOf(Color.Transparent, Color(0x99000000)),
                startY = size.height * 0.45f,
                endY = size.height,
            ),
    )
}

// One stateless hashed pseudo-random value per (index, seed), taken from
// the crate effects' hash01.
private fun pseudoRandom(i: Int, k: Int): Float = hash01(i, k)

/**
 * The gradient ends at stop times the height, and Compose's default clamp tile mode carries the
 * bottom colour on below it; with stop 0.8 and a 200px panel, rows 160..200 are flat bottom
 * colour.
 */
private fun sky(scope: DrawScope, top: Color, mid: Color, bottom: Color, stop: Float = 0.8f) {
    scope.drawRect(
        brush =
            Brush.verticalGradient(
                colors = listOf(top, mid, bottom),
                startY = 0f,
                endY = scope.size.height * stop,
            ),
    )
}

private fun glow(scope: DrawScope, centre: Offset, radius: Float, core: Color, edge: Color = Color.Transparent) {
    // The brush radius matches the circle radius, so the colour reaches edge exactly at the rim
    // and leaves no hard border.
    scope.drawCircle(
        brush = Brush.radialGradient(colors = listOf(core, edge), center = centre, radius = radius),
        radius = radius,
        center = centre,
    )
}

// A sine-shaped mountain/dune ridge silhouette filled from `base` (a 0..1
// fraction of panel height measured from the top) downward to the bottom of
// the panel.
private fun ridge(
    scope: DrawScope,
    base: Float,
    amp: Float,
    freq: Float,
    phase: Float,
    color: Color,
    step: Float = 8f,
) {
    val path = Path()
    path.moveTo(0f, scope.size.height)
    var x = 0f
    // Sampling one step past the width makes the last segment overshoot the right edge, so no gap
    // shows before the closing line down to the bottom-right corner.
    while (x <= scope.size.width + step) {
        // The crest swings between base-amp and base; with base 0.7, amp 0.1 and height 200 it
        // runs from y 120 to y 140.
        val y =
            scope.size.height * base -
                (0.5f + 0.5f * sin(x * freq + phase)) * scope.size.height * amp
        path.lineTo(x, y)
        x += step
    }
    path.lineTo(scope.size.width, scope.size.height)
    path.close()
    scope.drawPath(path, color = color)
}

// Stateless triangle peaks rising off `base` (same 0..1 fraction
// convention as [ridge]). `minH`/`maxH` are fractions of the panel height.
// `snow` (optional) paints a thin cap over each apex for glaciated peaks.
private fun peaks(
    scope: DrawScope,
    count: Int,
    base: Float,
    minH: Float,
    maxH: Float,
    color: Color,
    salt: Int,
    snow: Color? = null,
) {
    val w = scope.size.width
    val h = scope.size.height
    for (i in 0 until count) {
        // Each peak sits in its own slot of width w/count, jittered by up to 0.3 slot; with count
        // 4 and width 400, peak 1 centres between 120 and 180.
        val cx =
            (i + 0.5f + (pseudoRandom(i + salt, 31) - 0.5f) * 0.6f) * w / count
        val ph = h * (minH + (maxH - minH) * pseudoRandom(i + salt, 32))
        // Half-widths of 0.7 to 1.2 slots make neighbouring peaks overlap, so the range reads as
        // one silhouette.
        val hw = (w / count) * (0.7f + pseudoRandom(i + salt, 33) * 0.5f)
        val path = Path()
        path.moveTo(cx - hw, h * base)
        path.lineTo(cx, h * base - ph)
        path.lineTo(cx + hw, h * base)
        // The outline continues down to the panel bottom, so the space under each peak is filled
        // rather than left open below base.
        path.lineTo(cx + hw, h)
        path.lineTo(cx - hw, h)
        path.close()
        scope.drawPath(path, color = color)
        if (snow != null) {
            val snowPath = Path()
            // The cap spans the top third of the peak, and its two inner points give it an uneven
            // lower edge.
            snowPath.moveTo(cx - hw * 0.32f, h * base - ph * 0.68f)
            snowPath.lineTo(cx, h * base - ph)
            snowPath.lineTo(cx + hw * 0.32f, h * base - ph * 0.68f)
            snowPath.lineTo(cx + hw * 0.12f, h * base - ph * 0.6f)
            snowPath.lineTo(cx - hw * 0.08f, h * base - ph * 0.7f)
            snowPath.close()
            scope.drawPath(snowPath, color = snow)
        }
    }
}

// Stateless tree silhouettes standing on a shared `baseY` 0..1
// fraction (their bottoms all sit near there, varied heights).
private fun trees(
    scope: DrawScope,
    count: Int,
    baseY: Float,
    minH: Float,
    maxH: Float,
    color: Color,
    salt: Int,
    round: Boolean = false,
) {
    for (i in 0 until count) {
        // Trees stay within 3%..97% of the width, and each base is pushed down by up to a tenth of
        // the height.
        val x = scope.size.width * (0.03f + pseudoRandom(i + salt, 40) * 0.94f)
        val baseY2 = scope.size.height * (baseY + pseudoRandom(i + salt, 41) * 0.1f)
        val h = scope.size.height * (minH + (maxH - minH) * pseudoRandom(i + salt, 42))
        if (round) {
            // Round-topped tree: a trunk and a circular crown.
            scope.drawLine(
                color = color,
                start = Offset(x, baseY2),
                end = Offset(x, baseY2 - h * 0.6f),
                strokeWidth = 3f,
            )
            // The crown centre at 0.72h with radius 0.38h overlaps the 0.6h trunk top, so the tree
            // reaches about 1.1h.
            scope.drawCircle(color = color, radius = h * 0.38f, center = Offset(x, baseY2 - h * 0.72f))
        } else {
            for (tier in 0 until 3) {
                // Each tier rises 0.28h and narrows by 0.1h, from 0.42h to 0.22h half-width; the
                // top apex lands at 1.06h above the base.
                val tierY = baseY2 - h * (tier * 0.28f)
                val w = h * (0.42f - tier * 0.1f)
                val path = Path()
                path.moveTo(x, tierY - h * 0.5f)
                path.lineTo(x - w, tierY)
                path.lineTo(x + w, tierY)
                path.close()
                scope.drawPath(path, color = color)
            }
        }
    }
}

// ----- NORMAL -----
