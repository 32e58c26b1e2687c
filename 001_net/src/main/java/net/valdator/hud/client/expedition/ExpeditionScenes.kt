/*
 * Paints a procedural landscape backdrop into a Compose DrawScope: drawScene picks one scene
 * painter from category and variant, and the helpers below (sky, glow, ridge, peaks, trees) are
 * the primitives those painters layer. Placement comes from hash01 keyed by item index plus salt,
 * with a fixed second key per property, so nothing is stored between frames and redraws stay
 * stable. Unknown categories fall through to the normal set, and unknown variants to each set's
 * else scene. The darkening gradient always runs last, over whichever scene was painted.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.sin
import net.valdator.hud.client.crates.hash01
import androidx.compose.ui.geometry.Size
import kotlin.math.abs
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.cos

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
            1 -> crimsonForest(s, t)
            2 -> basaltDeltas(s, t)
            3 -> soulValley(s, t)
            else -> lavaLake(s, t)
        }
        "end" -> when (variant) {
            1 -> endVoid(s, t)
            2 -> endCity(s, t)
            else -> endIslands(s, t)
        }
        "thematic" -> when (variant) {
            1 -> halloween(s, t)
            2 -> winterFestival(s, t)
            3 -> cherryGarden(this, s, t)
            4 -> nightFestival(this, s, t)
            5 -> coralReef(s, t)
            6 -> autumnWoods(s, t)
            7 -> moonlitLake(s, t)
            8 -> volcanoIsland(s, t)
            9 -> candyHills(s, t)
            else -> sunsetBeach(s, t)
        }
        else -> when (variant) {
            1 -> deepForest(s, t)
            2 -> desertDunes(s, t)
            3 -> snowPeaks(s, t)
            4 -> swamp(s, t)
            5 -> redCanyon(s, t)
            else -> meadow(s, t)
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

/** Whether a location has a scene to show behind its card: every named location has one. */
fun hasIsland(location: String): Boolean = location.isNotBlank()

/**
 * The location's scene as a card backdrop: the category picks the scene set and the location id
 * the variant and layout, so one place always looks the same. It moves with the screen's frame
 * clock; [alpha] fades it, [scale] enlarges it about its centre, and unless [fill] it keeps a
 * landscape shape placed by [alignment].
 */
@Composable
fun IslandBackdrop(
    category: String,
    location: String,
    modifier: Modifier = Modifier,
    alpha: Float = 1f,
    alignment: Alignment = Alignment.Center,
    padding: Dp = 0.dp,
    corner: Dp = 12.dp,
    scale: Float = 1f,
    fill: Boolean = false,
) {
    val now = localFrame.current.value
    val salt = location.hashCode()
    Box(modifier.padding(padding).clip(RoundedCornerShape(corner)), contentAlignment = alignment) {
        Canvas(
            (if (fill) Modifier.fillMaxSize() else Modifier.fillMaxWidth().aspectRatio(1.6f))
                .graphicsLayer { scaleX = scale; scaleY = scale; this.alpha = alpha },
        ) {
            drawScene(category, (salt and 0x7FFFFFFF) % 10, salt, (now % 3_600_000L) / 1000f)
        }
    }
}

// One stateless hashed pseudo-random value per (index, seed), taken from
// the crate effects' hash01.
private fun pseudoRandom(i: Int, k: Int): Float = hash01(i, k)

/**
 * The gradient ends at stop times the height, and Compose's default clamp tile mode carries the
 * bottom colour on below it; with stop 0.8 and a 200px panel, rows 160..200 are flat bottom
 * colour.
 */
private fun DrawScope.sky(top: Color, mid: Color, bottom: Color, stop: Float = 0.8f) {
    drawRect(
        brush =
            Brush.verticalGradient(
                colors = listOf(top, mid, bottom),
                startY = 0f,
                endY = size.height * stop,
            ),
    )
}

// Some scenes name the centre and core colour center and color.
private fun DrawScope.glow(
    centre: Offset = Offset.Zero, radius: Float, core: Color = Color.Transparent, edge: Color = Color.Transparent,
    center: Offset = centre, color: Color = core,
) {
    // The brush radius matches the circle radius, so the colour reaches edge exactly at the rim
    // and leaves no hard border.
    drawCircle(
        brush = Brush.radialGradient(colors = listOf(color, edge), center = center, radius = radius),
        radius = radius,
        center = center,
    )
}

// A sine-shaped mountain/dune ridge silhouette filled from `base` (a 0..1
// fraction of panel height measured from the top) downward to the bottom of
// the panel. Some scenes name base, amp, freq and phase baseFraction, amplitude, detailAmp and seed.
private fun DrawScope.ridge(
    base: Float = 0f,
    amp: Float = 0f,
    freq: Float = 0f,
    phase: Float = 0f,
    color: Color,
    step: Float = 8f,
    baseFraction: Float = base,
    amplitude: Float = amp,
    detailAmp: Float = freq,
    seed: Float = phase,
) {
    val path = Path()
    path.moveTo(0f, size.height)
    var x = 0f
    // Sampling one step past the width makes the last segment overshoot the right edge, so no gap
    // shows before the closing line down to the bottom-right corner.
    while (x <= size.width + step) {
        // The crest swings between base-amp and base; with base 0.7, amp 0.1 and height 200 it
        // runs from y 120 to y 140.
        val y =
            size.height * baseFraction -
                (0.5f + 0.5f * sin(x * detailAmp + seed)) * size.height * amplitude
        path.lineTo(x, y)
        x += step
    }
    path.lineTo(size.width, size.height)
    path.close()
    drawPath(path, color = color)
}

// Stateless triangle peaks rising off `base` (same 0..1 fraction
// convention as [ridge]). `minH`/`maxH` are fractions of the panel height.
// `snow` (optional) paints a thin cap over each apex for glaciated peaks.
private fun DrawScope.peaks(
    count: Int,
    base: Float,
    minH: Float,
    maxH: Float,
    color: Color,
    salt: Int,
    snow: Color? = null,
) {
    val w = size.width
    val h = size.height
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
        drawPath(path, color = color)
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
            drawPath(snowPath, color = snow)
        }
    }
}

// Stateless tree silhouettes standing on a shared `baseY` 0..1
// fraction (their bottoms all sit near there, varied heights).
private fun DrawScope.trees(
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
        val x = size.width * (0.03f + pseudoRandom(i + salt, 40) * 0.94f)
        val baseY2 = size.height * (baseY + pseudoRandom(i + salt, 41) * 0.1f)
        val h = size.height * (minH + (maxH - minH) * pseudoRandom(i + salt, 42))
        if (round) {
            // Round-topped tree: a trunk and a circular crown.
            drawLine(
                color = color,
                start = Offset(x, baseY2),
                end = Offset(x, baseY2 - h * 0.6f),
                strokeWidth = 3f,
            )
            // The crown centre at 0.72h with radius 0.38h overlaps the 0.6h trunk top, so the tree
            // reaches about 1.1h.
            drawCircle(color = color, radius = h * 0.38f, center = Offset(x, baseY2 - h * 0.72f))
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
                drawPath(path, color = color)
            }
        }
    }
}

// ----- NORMAL -----

/*
 * Draws animated background scenes onto a Compose DrawScope. meadow and deepForest each paint a
 * sky, a glow, layered ridges or tree rows, then overlay drifting particles from motes, with later
 * draws covering earlier ones. Every moving value is computed from the time t and a particle
 * index, so redrawing with a new t advances the animation without stored state.
 */



/**
 * Drifting particles that fade in and out while rising or falling. The scenes pass the same inputs
 * under different names (time/t, rising/rise/drift against snow for the direction, scale/radius/
 * size/maxR/spread for the largest extra radius, speedScale/speedKick for a speed factor); each
 * name defaults to the one before it. Twinkling (glitter) particles pulse at glitterFreq, radial
 * ones spread out from the centre as they travel.
 */
private fun DrawScope.motes(
    color: Color, count: Int, t: Float = 0f,
    speed: Float = 0.05f, up: Boolean = true, seedOffset: Int = 0, big: Float = 2.4f,
    time: Float = t, rising: Boolean = up, rise: Boolean = rising, drift: Boolean = rise, snow: Boolean = !drift,
    scale: Float = big, radius: Float = scale, size: Float = radius, maxR: Float = size, spread: Float = maxR,
    speedScale: Float = 1f, speedKick: Float = speedScale,
    twinkle: Boolean = false, glitter: Boolean = twinkle, glitterFreq: Float = 2f, radial: Boolean = false,
) {
    val area = this.size
    for (i in 0 until count) {
        // The % 1f wraps progress so each particle loops from one edge to the other; the per-index
        // speed and start terms keep particles out of step.
        val phase = (time * (speed * speedKick * (0.5f + pseudoRandom(i + seedOffset, 50))) + pseudoRandom(i + seedOffset, 51)) % 1f
        val y = if (!snow) area.height * (1f - phase) else area.height * phase
        val x0 = pseudoRandom(i + seedOffset, 52) * area.width
        val x = (if (radial) area.width / 2f + (x0 - area.width / 2f) * phase else x0) + sin(time * 0.7f + i) * 6f
        // Alpha is a triangle over phase: zero at both edges and full at the middle, e.g. phase
        // 0.25 gives half the color's alpha.
        val pulse = if (glitter) 0.5f + 0.5f * sin(time * glitterFreq + i * 1.7f) else 1f
        val alpha = ((1f - abs(phase * 2f - 1f)) * color.alpha * pulse)
        drawCircle(color.copy(alpha = alpha), radius = (1f + pseudoRandom(i + seedOffset, 53) * spread), center = Offset(x, y))
    }
}

/** Sparse twinkling starfield. */
private fun DrawScope.starfield(n: Int, t: Float, areaH: Float = 1f, color: Color = Color.White, brightness: Float = 0.85f) {
    for (i in 0 until n) {
        // The sine term spans 0..1, so brightness swings between 0.35 and 1.0; adding i
        // desynchronises the stars.
        val tw = 0.35f + 0.65f * (0.5f + 0.5f * sin(t * (0.6f + pseudoRandom(i, 8)) + i))
        drawCircle(color.copy(alpha = tw * brightness),
            radius = 0.7f + pseudoRandom(i, 9) * 1.4f,
            center = Offset(pseudoRandom(i, 10) * size.width,
                pseudoRandom(i, 11) * size.height * areaH))
    }
}

/** Mountain shoulders + glow + trees + motes. */
private fun DrawScope.meadow(s: Int, t: Float) {
    sky(Color(0xFF1B6E7A), Color(0xFF7FD6C0), Color(0xFFF6E7A0))
    val mx = size.width * (0.25f + pseudoRandom(s, 3) * 0.5f)
    val my = size.height * 0.30f
    glow(Offset(mx, my), size.width * 0.30f, Color(0xAAFFFAD0), Color(0x00FFE08A))
    // mountain shoulders
    ridge(0.62f, 0.22f, 0.018f, s % 7f, Color(0xFF2E8A58))
    // Ridges are drawn back to front, each lower and darker, so nearer layers paint over farther
    // ones.
    ridge(0.71f, 0.18f, 0.022f, 2f + s % 5, Color(0xFF226F46))
    ridge(0.80f, 0.14f, 0.026f, 4f + s % 3, Color(0xFF16513A))
    trees(5, 0.80f, 0.12f, 0.20f, Color(0xFF0F3D2C), s)
    motes(Color(0x33FFFFFF), 7, t, 0.03f, up = false, big = 3f)
}

/** Layered forest canopy + ground bands + rising motes. */
private fun DrawScope.deepForest(s: Int, t: Float) {
    sky(Color(0xFF0B2A2A), Color(0xFF1F5A4A), Color(0xFF7DB58A), 0.9f)
    glow(Offset(size.width * 0.7f, size.height * 0.25f), size.width * 0.5f,
        Color(0x66D5FFC8), Color(0x00D5FFC8))
    // three canopy layers
    for (layer in 0 until 3) {
        // Layers 0..2 give 9, 11 and 13 trees, each lower and darker; each layer's ground band is
        // drawn before the next layer's trees, so it sits behind them.
        val n = 9 + layer * 2
        val col = listOf(Color(0xFF1B4B3A), Color(0xFF12382C), Color(0xFF0A241D))[layer]
        trees(n, 0.55f + layer * 0.12f, 0.28f - layer * 0.04f, 0.46f - layer * 0.06f, col, s + layer * 9)
        // subtle ground band
        drawRect(Color(0x1AB8F0D0), topLeft = Offset(0f, size.height * (0.5f + layer * 0.10f)),
            size = Size(size.width, size.height * 0.12f))
    }
    motes(Color(0xAAC8FF8A), 14, t, 0.05f, up = true, big = 2f)
}

/*
 * Paints two landscape backdrops onto a Compose DrawScope, each a private extension that takes an
 * Int s and a Float t. Every shape is placed as a fraction of the canvas size, so the scenes scale
 * with the drawing area. s shifts placements and shape parameters, while t is passed only to the
 * motes call.
 */


/** Desert under a low sun: three dune ridges, a few cacti and drifting dust. */
private fun DrawScope.desertDunes(s: Int, t: Float) {
    sky(Color(0xFF3B2A6B), Color(0xFFE07A4A), Color(0xFFFFD58A))

    // Worked example: on a 400-wide canvas, an r result of 0.5 puts the sun at x = 400 × (0.3 +
    // 0.2) = 200.
    val sun = Offset(size.width * (0.3f + pseudoRandom(s, 3) * 0.4f), size.height * 0.42f)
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
        val x = size.width * (0.12f + pseudoRandom(s + n, 60) * 0.76f)
        val ground = size.height * (0.80f + pseudoRandom(s + n, 61) * 0.08f)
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

/*
 * Paints an animated swamp onto a DrawScope back to front (sky, glow, water band, reeds, ripples,
 * fireflies), so later shapes cover earlier ones. Every position scales with the canvas size, s
 * shifts where the reeds sit, and redrawing with a rising t makes the fireflies pulse and drift.
 */


// Swamp scene: sky, glow, water, reeds, ripples and fireflies.
private fun DrawScope.swamp(s: Int, t: Float) {
    sky(Color(0xFF14201F), Color(0xFF3B5A47), Color(0xFF9DB07A), 0.9f)

    // glow
    val sun = size
    // The glow is centred 30% across and down with a radius of 30% of the width, and the water
    // rect runs from 66% of the height to the bottom (0.66 + 0.34 = 1).
    glow(Offset(sun.width * 0.30f, sun.height * 0.30f), sun.width * 0.30f, Color(0x55E8FFB0), Color(0x00E8FFB0))
    drawRect(color = Color(0xFF263A2E), topLeft = Offset(0f, sun.height * 0.66f), size = Size(sun.width, sun.height * 0.34f))

    // reed silhouettes
    val reedCount = 4
    for (i in 0 until reedCount) {
        val idx = i
        // Before the s-dependent term, the reed x fractions step by 0.26: 0.10, 0.36, 0.62 and
        // 0.88.
        val rx = sun.width * (0.10f + idx * 0.26f + pseudoRandom(idx + s, 70) * 0.08f)
        val b = sun.height * 0.70f
        drawLine(color = Color(0xFF111A14), start = Offset(rx, b), end = Offset(rx + 4f, b - sun.height * 0.32f), strokeWidth = 5f)
        drawLine(color = Color(0xFF111A14), start = Offset(rx + 3f, b - sun.height * 0.20f), end = Offset(rx + 20f, b - sun.height * 0.30f), strokeWidth = 3f)
        drawLine(color = Color(0xFF111A14), start = Offset(rx + 3f, b - sun.height * 0.24f), end = Offset(rx - 16f, b - sun.height * 0.33f), strokeWidth = 3f)
    }
    // water ripples
    val ripples = 5
    for (i in 0 until ripples) {
        val idx = i
        // Ripples fall at 0.74 to 0.94 of the height, inside the water band.
        val ry = sun.height * (0.74f + idx * 0.05f)
        drawLine(color = Color(0x22B8FFC8), start = Offset(0f, ry), end = Offset(sun.width, ry), strokeWidth = 1.5f)
    }
    // fireflies
    val dots = 16
    for (i in 0 until dots) {
        val idx = i
        // Alpha swings between 0.3 and 1.0, and at t = 0 firefly 0 gets 0.65. It is then drawn at
        // 0.85 of that.
        val a = 0.3f + 0.7f * (0.5f + 0.5f * sin(t * 1.4f + idx * 2f))
        // The sine term drifts each firefly up to 8 px left or right.
        drawCircle(color = Color(0xFFD9FF6B).copy(alpha = a * 0.85f), radius = 1.6f, center = Offset(pseudoRandom(idx, 71) * sun.width + sin(t * 0.5f + idx) * 8f, sun.height * (0.40f + pseudoRandom(idx, 72) * 0.4f)))
    }
}

/*
 * Paints two scene backdrops onto a Compose DrawScope, sizing every shape as a fraction of the
 * canvas. Each scene paints back to front, so later shapes cover earlier ones. The seed s feeds r
 * to jitter positions, and t is passed only to motes.
 */


private fun DrawScope.crimsonForest(s: Int, t: Float) {
    // Crimson forest — red canopy over dark trunks
    sky(Color(0xFF200510), Color(0xFF5A0F26), Color(0xFFB02A3E))
    glow(Offset(size.width * .5f, size.height * .3f), size.width * .6f, Color(0x55FF5A6E))

    // far + near trunk rows
    for (layer in 0..1) {
        for (i in 0..6) {
            // Trunks step by width/7.4 from a 5% margin: for i=6 with no jitter, x = .05 + 6/7.4 ≈
            // .86 of the width.
            val x = size.width * (.05f + (i + pseudoRandom(i + layer * 9 + s, 80) * .5f) / 7.4f)
            // The far row stands at 80% of the height and the near row at 92%.
            val base = size.height * (.80f + layer * .12f)
            // Heights use no s, so only x positions change with the seed.
            val h = size.height * (.35f + pseudoRandom(i + layer * 5, 81) * .25f - layer * .08f)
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
        val x = size.width * (i + pseudoRandom(i + s, 90) * .4f) / 14f
        val w = size.width / 13f
        val top = size.height * (.50f + pseudoRandom(i + s, 91) * .30f)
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

/*
 * Paints an animated sunset-beach scene onto a DrawScope, with each call drawn over the ones
 * before it: the sky and glow helpers, a sun disc, a sea band, five rippling wave lines and a
 * swaying palm; t drives all the motion.
 */


// ---- sunset_beach ----

private fun DrawScope.sunsetBeach(s: Int, t: Float) {
    sky(Color(0xFF3B2A6B), Color(0xFFD1558A), Color(0xFFFFB35C), stop = 0.72f)
    glow(Offset(size.width * 0.68f, size.height * 0.5f), size.width * 0.32f, Color(0xAAFFF0B0), Color(0x00FFB35C))
    drawCircle(Color(0xFFFFE9A0), size.height * 0.10f, Offset(size.width * 0.68f, size.height * 0.5f))
    // The gradient spans the same range as the rectangle, from 0.62 of the height to the bottom,
    // so both colours land exactly at its edges.
    drawRect(brush = Brush.verticalGradient(listOf(Color(0xFF2A6FA8), Color(0xFF0D2E55)), size.height * 0.62f, size.height), topLeft = Offset(0f, size.height * 0.62f), size = Size(size.width, size.height * 0.38f))
    repeat(5) { row ->
        val path = Path()
        // Rows sit at 0.66, 0.73, 0.80, 0.87 and 0.94 of the height, all inside the sea band.
        val baseY = size.height * (0.66f + row * 0.07f)
        path.moveTo(0f, baseY)
        var x = 0f
        while (x <= size.width) {
            // Each row moves at its own speed (0.8 up to 1.6 per unit of t) with a phase offset of
            // row, and swings ±2.2 px.
            val y = baseY + sin(x * 0.05f + t * (0.8f + row * 0.2f) + row) * 2.2f
            path.lineTo(x, y)
            // With 6 px steps, the last point can stop short of the right edge by up to 6 px.
            x += 6f
        }
        // Lower rows are drawn more opaque, with alpha from 0.10 up to 0.18.
        drawPath(path, Color.White.copy(alpha = 0.10f + row * 0.02f), style = Stroke(width = 1.5f))
    }
    val px = size.width * 0.22f
    drawLine(Color(0xFF2A1A1A), Offset(px, size.height * 0.66f), Offset(px + 6f, size.height * 0.38f), strokeWidth = 3f)
    // The fronds sway together by up to ±0.03 rad.
    val lean = sin(t * 0.9f) * 0.03f
    repeat(5) { i ->
        val ang = -PI.toFloat() / 2f + (i - 2) * 0.55f + lean
        // The +8 on y pulls every frond tip downward so the fronds droop.
        drawLine(Color(0xFF2F9A5E), Offset(px + 6f, size.height * 0.38f),
            Offset(px + 6f + cos(ang) * 24f, size.height * 0.38f + sin(ang) * 18f + 8f), strokeWidth = 3f, cap = StrokeCap.Round)
    }
}

/*
 * Paints a moonlit lake by layering calls back to front, so later shapes cover earlier ones; s
 * selects a ridge variant and t animates stars and motes.
 */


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

/*
 * Paints two expedition backdrops onto a DrawScope, each in a fixed back-to-front order: sky, then
 * scenery, then motes animated by time. Later draws cover earlier ones, so reordering calls
 * changes what shows.
 */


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

    motes(Color(0xFFFFB06A), count = 16, time = time, speed = 0.08f, glitter = true, glitterFreq = 2.0f)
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
        val baseY = h * (0.70f + 0.15f * pseudoRandom(i + seed, 170))
        drawLine(Color.White, Offset(baseX, baseY), Offset(baseX, baseY - 18f), strokeWidth = 3f)
        val swirl = listOf(Color(0xFFFF4A8A), Color(0xFF4AD6FF), Color(0xFFFFD34A))
        drawCircle(swirl[i % swirl.size], radius = 8f, center = Offset(baseX, baseY - 22f))
    }

    motes(Color(0xCCFFFFFF), count = 18, time = time, speed = 0.04f, glitter = true, glitterFreq = 2.8f)
}

/*
 * Paints two seeded backdrop scenes onto a Compose DrawScope. Each one lays down a sky, adds
 * glows, fills jagged ridge paths closed along the bottom edge, and then draws motes. Ridge shapes
 * depend only on the seed s and the canvas size, and t is used only in the motes call.
 */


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
  motes(Color(0x44FFD0A0), count = 9, t, speed = 0.05f, twinkle = true, radius = 1.6f)
}

private fun DrawScope.lavaLake(s: Int, t: Float) {
  sky(Color(0xFF1A0707), Color(0xFF4A1208), Color(0xFFB8340F))
  val cx = size.width * (0.3f + pseudoRandom(s, 1) * 0.4f)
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
      val h = edge - pseudoRandom(i + k * 17, 3) * size.height * (0.28f - k * 0.05f)
      path.lineTo(x, h)
      x += seg
      i++
    }
    path.lineTo(size.width, size.height); path.close()
    // Alpha rises 0.55, 0.75, 0.95, darkening each lower ridge.
    drawPath(path, Color(0xFF1B0A08).copy(alpha = 0.55f + k * 0.2f))
  }
  motes(Color(0xFFFFB56B), count = 18, t, speed = 0.08f, twinkle = true, radius = 1.8f)
}

/*
 * Paints two animated background scenes onto a Compose DrawScope, one function per scene, each
 * layering sky, glows and shapes in painter's order so later calls cover earlier ones. Both take a
 * seed that shifts positions through r and the ridge helper, and a time value t that drives
 * flicker and bobbing, so repeated redraws with a rising t animate the scene.
 */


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
        val tx = size.width * (0.08f + pseudoRandom(i + seed, 95) * 0.84f)
        val ty = size.height * (0.80f + pseudoRandom(i + seed, 96) * 0.10f)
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
    val ix = size.width * (0.28f + pseudoRandom(seed, 2) * 0.30f)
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

/*
 * Paints two animated end-of-expedition backdrops onto a Compose DrawScope, one with columns and
 * one with a city skyline. Each one calls sky with three colors, then starfield, then silhouettes
 * and lights. Later draws cover earlier ones, so this order sets the layering. The seed s sets
 * each column's or building's position jitter and height through r, so one s always gives the same
 * layout, while t drives only motion and flicker.
 */


/** Void expedition end: dark columns with glowing tops above a starfield. */
private fun DrawScope.endVoid(s: Int, t: Float) {
    val top = Color(0xFF020108); val mid = Color(0xFF0C0820); val bot = Color(0xFF2A1A5A)
    sky(top, mid, bot)
    starfield(50, t, 1f)

    // distant column silhouettes
    for (i in 0 until 5) {
        val x = size.width * (0.12f + i * 0.19f + pseudoRandom(i + s, 100) * 0.05f)
        val h = size.height * (0.35f + pseudoRandom(i + s, 101) * 0.3f)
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
        val bw = size.width * (0.06f + pseudoRandom(i + s, 110) * 0.04f)
        val h = size.height * (0.3f + pseudoRandom(i + s, 111) * 0.38f)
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

/*
 * Paints two animated seasonal backdrops onto a Compose DrawScope, each taking a seed s and a time
 * t. The seed s feeds the ridge and the placement of the pumpkins and ornaments, while t drives
 * the bat flight, the aurora waves and the ornament flicker. Each scene paints back to front,
 * starting with the sky and ending with motes, so later calls overdraw earlier ones.
 */


private fun DrawScope.halloween(s: Int, t: Float) {
    sky(Color(0xFF120A24), Color(0xFF3A1A4A), Color(0xFF8A3A2A), 0.85f)
    // moon
    val moon = Offset(size.width * 0.7f, size.height * 0.3f)
    glow(moon, size.width * 0.35f, Color(0x88FFB347), Color(0x00FF8A2A))
    drawCircle(Color(0xFFFFC66B), size.height * 0.13f, moon)
    // For non-negative s, the fourth argument runs from 1 to 4.
    ridge(0.78f, 0.1f, 0.03f, 1f + (s % 4), Color(0xFF150C1E))
    // pumpkin row
    for (i in 0 until 3) {
        val px = size.width * (0.12f + i * 0.3f + pseudoRandom(i + s, 120) * 0.05f)
        val py = size.height * 0.88f
        drawCircle(Color(0xFFFF8A1A), 11f, Offset(px, py - 10f))
        val stem = Path().apply { moveTo(px - 5, py - 14); lineTo(px - 2, py - 20); lineTo(px + 1, py - 14); close() }
        drawPath(stem, Color(0xFF1A0E10))
        val leaf = Path().apply { moveTo(px + 1, py - 14); lineTo(px + 4, py - 20); lineTo(px + 7, py - 14); close() }
        drawPath(leaf, Color(0xFF1A0E10))
    }
    // bats
    for (i in 0 until 6) {
        // The modulus wraps each bat over width plus 40, and subtracting 20 lets it enter and
        // leave off-screen; for example, a width of 300 at t=10 with i=0 gives 200 % 340 - 20 =
        // 180.
        val bx = ((t * (20f + i * 4f) + i * 90f) % (size.width + 40f)) - 20f
        val by = size.height * (0.15f + pseudoRandom(i, 121) * 0.3f) + sin(t * 3f + i) * 6f
        val bat = Path().apply {
            // The middle vertex swings by up to 3 px at a faster rate than the bob, which makes
            // the wings flap.
            moveTo(bx - 8, by); lineTo(bx, by + 3 * sin(t * 12f + i)); lineTo(bx + 8, by)
            lineTo(bx, by + 4); close()
        }
        drawPath(bat, Color(0xFF080410))
    }
    motes(Color(0x66FFB347), 10, t, 0.04f, rise = true, radius = 1.6f)
}

private fun DrawScope.winterFestival(s: Int, t: Float) {
    sky(Color(0xFF071A33), Color(0xFF14506A), Color(0xFF63B8A8), 0.8f)
    // aurora ribbons
    for (i in 0 until 3) {
        val band = Path().apply {
            moveTo(0f, size.height * (0.30f + i * 0.06f))
            var x = 0f
            // The wave is sampled every 10 px, and the explicit lineTo to the width afterwards
            // covers the last partial step.
            while (x <= size.width) {
                val y = size.height * (0.30f + i * 0.06f) + sin(x * 0.02f + t * 0.4f + i) * size.height * 0.08f
                lineTo(x, y); x += 10f
            }
            // The flat base at 0.45 plus the band offset closes the ribbon below its wavy top.
            lineTo(size.width, size.height * (0.45f + i * 0.06f)); lineTo(0f, size.height * (0.45f + i * 0.06f)); close()
        }
        // The index i takes only the values 0 to 2, so it always falls within the three-color
        // list.
        drawPath(band, listOf(Color(0x3350FFB0), Color(0x3380A0FF), Color(0x33C080FF))[i])
    }
    starfield(20, t, 0.4f)
    drawRect(Color(0xFFEAF3FB), Offset(0f, size.height * 0.82f), Size(size.width, size.height * 0.18f))
    // tree
    val cx = size.width * 0.72f
    for (tier in 0 until 4) {
        // Each tier is raised by 0.12 of the height and is narrower by 0.04, so tier 3 has a
        // half-width of 0.08 of the height.
        val ty = size.height * (0.80f - tier * 0.12f)
        val tw = size.height * (0.20f - tier * 0.04f)
        val tree = Path().apply {
            moveTo(cx, ty - size.height * 0.16f); lineTo(cx - tw, ty); lineTo(cx + tw, ty); close()
        }
        drawPath(tree, Color(0xFF1F6B4A))
    }
    for (i in 0 until 8) {
        val orb = listOf(Color(0xFFFF4A4A), Color(0xFFFFD34A), Color(0xFF4AA8FF))[i % 3]
        // The alpha ranges from 0.2 to 1.0.
        val flicker = 0.6f + 0.4f * sin(t * 3f + i)
        drawCircle(
            orb.copy(alpha = flicker),
            2.4f,
            Offset(cx + (pseudoRandom(i + s, 130) - 0.5f) * size.height * 0.3f, size.height * (0.50f + pseudoRandom(i + s, 131) * 0.28f)),
        )
    }
    drawCircle(Color(0xFFFFE066), 5f, Offset(cx, size.height * 0.62f))
    motes(Color(0xDDFFFFFF), 28, t, 0.06f, rise = false, radius = 2.2f)
}

/*
 * Paints two animated backdrops onto a Compose DrawScope by stacking sky, ridges and foreground
 * shapes back to front, so each later draw covers the earlier ones. Both take an integer s that
 * varies the layout and a time t that drives motion, so redrawing with rising t animates the
 * scene. Positions are fractions of the scope's size, so the scenes scale with the canvas.
 */


private fun cherryGarden(scope: DrawScope, s: Int, t: Float) {
    scope.sky(
        Color(0xFF5A8AC0),
        Color(0xFFD8B8E0),
        Color(0xFFFFE6EE),
        stop = 0.85f,
    )
    val sun = Offset(scope.size.width * 0.3f, scope.size.height * 0.3f)
    scope.glow(sun, scope.size.width * 0.3f, Color(0x88FFFFFF), Color(0x00FFFFFF))
    // Kotlin's remainder keeps the sign of s, so this argument ranges from -2 to 6.
    scope.ridge(0.72f, 0.18f, 0.016f, 2f + (s % 5), Color(0xFF9ED6A8))
    scope.ridge(0.82f, 0.12f, 0.024f, 4f, Color(0xFF6FBF8A))
    // Sakura canopies (foreground flat blossom masses).
    repeat(3) { i ->
        val bx = scope.size.width * (0.2f + i * 0.3f)
        val by = scope.size.height * 0.86f
        scope.drawLine(
            Color(0xFF5A3A3A), Offset(bx, by), Offset(bx, by - scope.size.height * 0.30f),
            strokeWidth = 5f,
        )
        // Seven blossoms step 1.2 radians around an ellipse 0.12 by 0.08 of the height, offset by
        // i so each tree differs; 7 times 1.2 passes a full turn, so the last ones overlap the
        // first.
        repeat(7) { k ->
            scope.drawCircle(
                Color(0xFFFF9EC4).copy(alpha = 0.90f),
                radius = scope.size.height * 0.09f,
                center = Offset(
                    bx + cos(k * 1.2f + i) * scope.size.height * 0.12f,
                    by - scope.size.height * 0.34f + sin(k * 1.2f + i) * scope.size.height * 0.08f,
                ),
            )
        }
    }
    scope.motes(Color(0xFFFFB6D2), count = 26, t, 0.05f, snow = false, size = 2.6f)
}

private fun nightFestival(scope: DrawScope, s: Int, t: Float) {
    scope.sky(Color(0xFF05061A), Color(0xFF14183A), Color(0xFF3A2A5A))
    scope.starfield(30, t, 0.6f)
    // Fireworks: radiating particle rings at fixed burst points.
    val bursts = 4
    repeat(bursts) { b ->
        val phase = (t * 0.5f + b * 0.27f) % 1f
        val cx = scope.size.width * (0.2f + b * 0.2f)
        val cy = scope.size.height * (0.2f + pseudoRandom(b + s, 140) * 0.2f)
        val colour = listOf(
            Color(0xFFFF6B8A), Color(0xFFFFD34A),
            Color(0xFF4AD6FF), Color(0xFFB07CFF),
        )[b]
        repeat(14) { k ->
            val a = k * 0.44879895f
            val d = phase * scope.size.height * 0.20f
            val alpha = (1f - phase)
            scope.drawCircle(
                colour.copy(alpha = alpha),
                radius = 2.2f,
                center = Offset(cx + cos(a) * d, cy + sin(a) * d + phase * phase * 18f),
            )
        }
    }
    // Festival ground + lanterns in a line.
    scope.ridge(0.86f, 0.06f, 0.05f, 1f, Color(0xFF0A0A18))
    repeat(10) { i ->
        val lx = scope.size.width * (i + 0.5f) / 10f
        val ly = scope.size.height * (0.80f + sin(i * 0.9f) * 0.02f)
        // Each string spans one slot to the right, so the last one runs past the right edge.
        scope.drawLine(Color(0x44FFFFFF), Offset(lx, ly - 12f), Offset(lx + scope.size.width / 10f, ly - 12f), strokeWidth = 1f)
        val glow = listOf(Color(0xFFFFB347), Color(0xFFFF6B8A), Color(0xFF63E6BE))[i % 3]
        scope.drawCircle(glow.copy(alpha = 0.9f), radius = 4f, center = Offset(lx, ly))
    }
}

/*
 * Paints two animated backdrop scenes onto a Compose DrawScope. Each scene takes a seed that
 * varies its fixed layout and a time value t that drives its motion. Each scene draws in layers:
 * sky first, then background detail, then foreground shapes, then drifting motes, so later layers
 * cover earlier ones.
 */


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
        val x = size.width * (0.04f + pseudoRandom(i + seed, 150) * 0.92f)
        val base = size.height * 0.92f
        // i % 4 cycles through the four colours, so corals 0, 4 and 8 share the pink.
        val color = listOf(Color(0xFFFF6B8A), Color(0xFFFFA24A), Color(0xFFB07CFF), Color(0xFFFF8AD0))[i % 4]
        val h = size.height * (0.12f + pseudoRandom(i + seed, 151) * 0.22f)
        repeat(3) { b ->
            drawLine(color, Offset(x, base), Offset(x + (b - 1) * 12f, base - h), 5f, cap = StrokeCap.Round)
            drawCircle(color, 5f, Offset(x + (b - 1) * 12f, base - h))
        }
    }

    // swimming fish
    repeat(5) { i ->
        val x = ((t * (14f + i * 5f) + i * 110f) % (size.width + 60f)) - 30f
        // The fish depth uses pseudoRandom(i, 152) without the seed, so it is the same for every seed.
        val y = size.height * (0.3f + pseudoRandom(i, 152) * 0.4f) + sin(t * 2f + i) * 4f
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
        val x = size.width * (0.05f + i * 0.14f + pseudoRandom(i + seed, 160) * 0.04f)
        val base = size.height * (0.86f + pseudoRandom(i + seed, 161) * 0.06f)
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
