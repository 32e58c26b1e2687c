/*
 * Draws two procedural Compose canvas animations for a crate opening: a looping energy field
 * around the spinning stage, and a one-shot burst over the result. Both read elapsed time from a
 * shared frame-clock State minus a start timestamp, so each frame is a pure function of time and
 * no per-particle state is stored. Per-particle variety comes from hash01 seeded by particle index
 * and a salt. The result burst scales its counts and alphas by a rarity tier from rarityTier, and
 * delegates rays, confetti and embers to DrawScope helpers drawn in that order over the flash,
 * glow and rings.
 */
package net.valdator.hud.client.crates

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin

/**
 * Procedural canvas effects for the crate flow.
 *
 *  • [CrateStageEffects] — an energy field around the stage while the cinematic is
 *    spinning: a colour glow, rays, expanding rings and orbiting motes that
 *    intensify as the excitement rises.
 *  • [CrateResultEffects] — a one-shot prize burst on the reveal card: flash, glow,
 *    rays, rings, rolling confetti and rising embers, scaled up for higher-rarity drops.
 *
 * Everything is deterministic analytic math driven by the shared frame clock.
 */

private const val TAU = 6.283185f

/**
 * Secondary highlight colour mixed in with the accent by the motes, confetti and embers.
 */
private val Gold = Color(0xFFFFD36B)

/** Cheap deterministic 0..1 hash, stable across recompositions. */
fun hash01(index: Int, salt: Int): Float {
    // Each salt gives an independent pseudo-random stream for the same index, so one particle's
    // speed, angle and size do not correlate.
    val x = sin((index + 1) * 12.9898f + salt * 78.233f) * 43758.5453f
    // Subtracting the floor keeps the fractional part, so the result is in [0,1) even when x is
    // negative.
    return x - floor(x)
}

/** Rarity → 0 (common) .. 4 (mythic), the burst's intensity scale. */
fun rarityTier(rarity: String): Int = when (rarity.uppercase()) {
    "MYTHIC" -> 4; "LEGENDARY" -> 3; "EPIC" -> 2; "RARE" -> 1; else -> 0
}

/**
 * Energy field behind the spinning wheel. [excitement] is 0..1 and should climb as the
 * spin builds so the glow/rays/orbiters intensify.
 * Anchored at the canvas centre shifted vertically by [centreOffsetY] dp to match the wheel.
 */
@Composable
fun CrateStageEffects(
    accent: Color,
    excitement: () -> Float,
    frameNow: State<Long>,
    startedAt: Long,
    centreOffsetY: Float,
    modifier: Modifier = Modifier.fillMaxSize(),
) {
    Canvas(modifier) {
        // Elapsed seconds since startedAt, not clamped, so every sin-driven term animates
        // continuously from it.
        val t = (frameNow.value - startedAt) / 1000f
        // Clamping keeps an out-of-range excitement from pushing alphas or radii past their
        // designed maxima.
        val e = excitement().coerceIn(0f, 1f)
        val c = Offset(size.width / 2f, size.height / 2f + centreOffsetY.dp.toPx())
        val base = min(size.width, size.height)

        // Soft glow — bright centre falling off to the accent then transparent.
        val glowR = base * (0.5f + 0.12f * e)
        // Centre alpha ranges from 0.26 at e=0 to at most 0.56 at e=1 with the pulse at its peak.
        drawCircle(
            Brush.radialGradient(
                listOf(accent.copy(alpha = (0.26f + 0.22f * e + 0.08f * (0.5f + 0.5f * sin(t * 2f)))),
                    accent.copy(alpha = 0.07f), Color.Transparent),
                center = c, radius = glowR),
            radius = glowR, center = c,
        )

        // Rays — long slender beams rotating slowly and flickering.
        val rays = 10
        for (i in 0 until rays) {
            // Ten rays sit 36 degrees apart and the whole fan turns at 0.06 rad per second.
            val ang = (TAU * i / rays) + t * 0.06f
            // Half-angle of each wedge wobbles between 0.03 and 0.07 rad.
            val half = 0.05f + 0.02f * sin(t * 1.3f + i)
            val len = base * (0.62f + 0.08f * sin(t * 1.7f + i * 2f))
            val path = Path().apply {
                moveTo(c.x, c.y)
                lineTo(c.x + cos(ang - half) * len, c.y + sin(ang - half) * len)
                lineTo(c.x + cos(ang + half) * len, c.y + sin(ang + half) * len)
                close()
            }
            // The flicker sine is clamped at zero, so for half its cycle a ray holds 0.6 of its
            // base alpha, which runs from 0.035 at e=0 to 0.105 at e=1.
            drawPath(path, accent.copy(alpha = (0.035f + 0.07f * e) * (0.6f + 0.4f * sin(t * 1.4f + i).coerceAtLeast(0f))))
        }

        // Expanding shockwave rings staggered over time.
        for (k in 0 until 3) {
            // Phase wraps every 1/0.28 ≈ 3.6 s, and k/3 staggers the three rings; at t=1 the
            // phases are 0.28, 0.61 and 0.95.
            val phase = ((t * 0.28f) + k / 3f) % 1f
            val rr = base * (0.14f + 0.42f * phase)
            // Alpha and stroke width shrink as phase nears 1, so the wrap back to the small radius
            // happens while the ring is nearly invisible.
            drawCircle(accent.copy(alpha = (1f - phase) * (0.22f + 0.25f * e)), radius = rr, center = c,
                style = Stroke(width = (3f * (1f - phase) + 0.6f).dp.toPx()))
        }

        // Orbiting motes — some gold, some accent, streaming around the centre.
        val motes = 16
        for (i in 0 until motes) {
            val speed = 0.10f + 0.12f * hash01(i, 1)
            // Even motes orbit one way and odd ones the other.
            val ang = hash01(i, 2) * TAU + t * speed * (if (i % 2 == 0) 1f else -1f)
            val orbit = base * (0.20f + 0.13f * hash01(i, 3)) + 3.dp.toPx() * sin(t * 0.7f + i)
            val tw = 0.35f + 0.65f * sin(t * 1.2f + i * 1.7f).coerceAtLeast(0f)
            // Squashing y by 0.72 turns the circular orbit into an ellipse.
            val p = Offset(c.x + cos(ang) * orbit, c.y + sin(ang) * orbit * 0.72f)
            val col = (if (i % 3 == 0) Gold else accent).copy(alpha = 0.25f + 0.6f * tw)
            drawCircle(col, radius = (1.2f + 1.6f * hash01(i, 4)).dp.toPx(), center = p)
        }
    }
}

/**
 * Fullscreen one-shot result burst. [startedAt] is the time in ms the drop landed, and
 * the animation is timed from it. Stronger rarities get more confetti/rings.
 */
@Composable
fun CrateResultEffects(
    color: Color,
    tier: Int,
    startedAt: Long,
    frameNow: State<Long>,
    modifier: Modifier = Modifier.fillMaxSize(),
) {
    Canvas(modifier) {
        // Clamped so frames before the drop lands render the t=0 state.
        val t = ((frameNow.value - startedAt) / 1000f).coerceAtLeast(0f)
        val c = Offset(size.width / 2f, size.height / 2f)
        val base = min(size.width, size.height)
        val pulse = 0.5f + 0.5f * sin(t * 2.2f)

        // Bloom flash — a quick white flare that dies in 0.5s.
        if (t < 0.5f) {
            // Starting alpha grows with tier, from 0.5 at common to 0.82 at mythic, then falls
            // linearly to zero at 0.5 s.
            val a = (1f - t / 0.5f) * (0.5f + 0.08f * tier)
            drawRect(Color.White.copy(alpha = a))
        }

        // Burst glow, gently pulsing.
        val glowAlpha = 0.34f + 0.06f * tier + 0.08f * pulse
        drawCircle(
            Brush.radialGradient(
                listOf(color.copy(alpha = glowAlpha), color.copy(alpha = 0.09f), Color.Transparent),
                center = c, radius = base * (0.52f + 0.04f * tier)),
            radius = base * (0.52f + 0.04f * tier), center = c,
        )

        drawRays(color, tier, t, c, base)

        // Rings expand outward over 1.5s, each starting 0.2s after the previous one.
        for (k in 0 until 2 + (tier / 2)) {
            val lt = t - k * 0.2f
            // Skips rings that have not started yet or have finished their 1.5 s run.
            if (lt !in 0f..1.5f) continue
            val p = lt / 1.5f
            drawCircle(color.copy(alpha = (1f - p) * 0.55f), radius = base * (0.1f + 0.75f * p),
                center = c, style = Stroke(width = (6f * (1f - p) + 1f).dp.toPx()))
        }

        drawConfetti(color, tier, t, c, base)
        drawEmbers(color, tier, t)
    }
}

private fun DrawScope.drawRays(color: Color, tier: Int, t: Float, c: Offset, base: Float) {
    // Tier 0 gives 10 rays and tier 4 gives 26.
    val rays = 10 + tier * 4
    val reach = base * (0.58f + 0.05f * tier)
    for (i in 0 until rays) {
        // Alternate rays spin in opposite directions.
        val dir = if (i % 2 == 0) 1f else -1f
        val ang = TAU * i / rays + t * 0.16f * dir
        val half = 0.04f + 0.015f * sin(t * 1.4f + i)
        val len = reach * (0.8f + 0.2f * sin(t * 1.8f + i * 1.7f))
        val path = Path().apply {
            moveTo(c.x, c.y)
            lineTo(c.x + cos(ang - half) * len, c.y + sin(ang - half) * len)
            lineTo(c.x + cos(ang + half) * len, c.y + sin(ang + half) * len)
            close()
        }
        drawPath(path, color.copy(alpha = (0.05f + 0.018f * tier)
            * (0.5f + 0.5f * sin(t * 1.5f + i).coerceAtLeast(0f))))
    }
}

private fun DrawScope.drawConfetti(color: Color, tier: Int, t: Float, c: Offset, base: Float) {
    // Tier 0 gives 40 pieces and tier 4 gives 160; colours cycle through the four-entry palette by
    // index.
    val n = 40 + tier * 30
    val palette = arrayOf(color, Color.White, Gold, color.copy(alpha = 1f))
    for (i in 0 until n) {
        val life = 1.7f + 1.4f * hash01(i, 12)
        // Each piece lives 1.7 to 3.1 s and is no longer drawn afterwards.
        if (t >= life) continue
        val ang = hash01(i, 10) * TAU
        val speed = base * (0.30f + 0.85f * hash01(i, 11))
        // Outward burst that decelerates, plus a gravity drop.
        val out = (1f - exp(-2.4f * t)) / 2.4f
        val x = c.x + cos(ang) * speed * out
        // The quadratic term adds 90 dp of drop at t=1 and 360 dp at t=2.
        val y = c.y + sin(ang) * speed * out + 90.dp.toPx() * t * t
        val fade = 1f - t / life
        val s = (2f + 3.5f * hash01(i, 13)).dp.toPx()
        // Height scale swings between 0.35 and 1 at a per-piece rate, imitating a tumbling flake.
        val flip = 0.35f + 0.65f * abs(sin(t * (6f + 6f * hash01(i, 14)) + i))
        drawRect(palette[i % palette.size].copy(alpha = fade * 0.95f),
            topLeft = Offset(x - s / 2f, y - s * flip / 2f), size = Size(s, s * flip))
    }
}

private fun DrawScope.drawEmbers(color: Color, tier: Int, t: Float) {
    val n = 22 + tier * 10
    // Embers fade in over the first 0.6 s.
    val intro = (t / 0.6f).coerceIn(0f, 1f)
    for (i in 0 until n) {
        val speed = (28f + 60f * hash01(i, 20)).dp.toPx()
        // The modulo wraps each ember back to the bottom after it rises; the extra 24 dp lets it
        // clear the top edge first, and the hashed offset spreads starting heights over the
        // screen.
        val y = size.height - ((t * speed + hash01(i, 21) * size.height)
            % (size.height + 24.dp.toPx()))
        val x = hash01(i, 22) * size.width + sin(t * 1.3f + i) * 14.dp.toPx()
        val tw = (0.3f + 0.5f * sin(t * 2.4f + i).coerceAtLeast(0f)) * intro
        // Every fourth ember is gold.
        val c = (if (i % 4 == 0) Gold else color).copy(alpha = tw)
        drawCircle(c, radius = (1f + 2.2f * hash01(i, 23)).dp.toPx(), center = Offset(x, y))
    }
}
