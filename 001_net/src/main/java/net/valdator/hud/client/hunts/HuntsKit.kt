/*
 * Drawing pieces the hunts pages (and a few plus screens) share around a target Pokemon: the glow
 * behind it, the pedestal under it, a faint grid, a ray burst, a Poke Ball mark, its types, a
 * placeholder picture, and the waiting line shown while data is on its way.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.expedition.expTypeColor
import net.valdator.hud.client.expedition.expTypeName
import net.valdator.hud.client.expedition.localFrame
import net.valdator.hud.client.ui.CubeStyle

/**
 * A radial glow in the target's colour filling its box; a shiny (or rare) target also gets a gold
 * halo. [intensity] (or [alpha]) scales the whole glow.
 */
@Composable
fun TargetBackdrop(
    color: Color,
    shiny: Boolean = false,
    modifier: Modifier = Modifier,
    intensity: Float = 1f,
    alpha: Float = intensity,
) {
    Canvas(modifier.fillMaxSize()) {
        val r = size.maxDimension * 0.6f
        drawCircle(Brush.radialGradient(listOf(color.copy(alpha = 0.35f * alpha), Color.Transparent), center, r), r, center)
        if (shiny) {
            drawCircle(expGold.copy(alpha = 0.35f * alpha), size.minDimension * 0.32f, center, style = Stroke(2.dp.toPx()))
        }
    }
}

/** An oval stand in the given colour, lighter at its top. */
@Composable
fun Pedestal(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        drawOval(color.copy(alpha = 0.25f), Offset(0f, size.height * 0.25f), Size(size.width, size.height * 0.75f))
        drawOval(Brush.verticalGradient(listOf(color.copy(alpha = 0.55f), color.copy(alpha = 0.15f))), Offset.Zero, Size(size.width, size.height * 0.7f))
    }
}

/** Faint grid lines every [tile] in the accent colour over the whole box. */
@Composable
fun GridPattern(accent: Color, tile: Dp = 18.dp, alpha: Float = 0.07f, modifier: Modifier = Modifier) {
    Canvas(modifier.fillMaxSize()) {
        val step = tile.toPx().coerceAtLeast(2f)
        val line = accent.copy(alpha = alpha)
        var x = 0f
        while (x < size.width) { drawLine(line, Offset(x, 0f), Offset(x, size.height), 1f); x += step }
        var y = 0f
        while (y < size.height) { drawLine(line, Offset(0f, y), Offset(size.width, y), 1f); y += step }
    }
}

/** [spokes] light rays from the centre in the given colour, turning slowly. */
@Composable
fun RayBurst(color: Color, modifier: Modifier = Modifier, spokes: Int = 16) {
    val now = localFrame.current.value
    Canvas(modifier) {
        val turn = (now % 36_000L) / 36_000f * 2f * PI.toFloat()
        val r = size.maxDimension
        val brush = Brush.radialGradient(listOf(color, Color.Transparent), center, r * 0.6f)
        for (i in 0 until spokes) {
            val a = turn + i * 2f * PI.toFloat() / spokes
            drawLine(brush, center, Offset(center.x + cos(a) * r, center.y + sin(a) * r), 10.dp.toPx())
        }
    }
}

/** A Poke Ball outline: a circle split by a band with a button in the middle. */
@Composable
fun PokeballMark(size: Dp = 32.dp, alpha: Float = 1f, color: Color = CubeStyle.muted) {
    Canvas(Modifier.size(size).alpha(alpha)) {
        val stroke = (this.size.minDimension / 14f).coerceAtLeast(1f)
        val r = this.size.minDimension / 2f - stroke
        drawCircle(color, r, center, style = Stroke(stroke))
        drawLine(color, Offset(center.x - r, center.y), Offset(center.x + r, center.y), stroke)
        drawCircle(color, r * 0.3f, center, style = Stroke(stroke))
    }
}

/** One round badge for each type. */
@Composable
fun TypeIcons(types: List<String>, size: Dp = 14.dp) {
    Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
        types.forEach { ExpTypeIcon(it, size) }
    }
}

/** One coloured pill with the type's name for each type. */
@Composable
fun TypePills(types: List<String>) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        types.forEach { Pill(expTypeName(it), expTypeColor(it), compact = true) }
    }
}

/**
 * A square placeholder picture of a Pokemon: a disc in a colour taken from its name with the
 * name's first letter.
 */
@Composable
fun PokemonImage(pokemon: String, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit) {
    val name = pokemon.substringAfter(':').substringBefore(':')
    val hue = (name.hashCode() and 0x7fffffff) % 360
    Box(modifier.aspectRatio(1f).background(Color.hsv(hue.toFloat(), 0.45f, 0.75f), CircleShape), contentAlignment = Alignment.Center) {
        Text(name.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 10.sp)
    }
}

/** A centred waiting line with a turning Poke Ball above it, filling its box. */
@Composable
fun Waiting(text: String) {
    val now = localFrame.current.value
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        PokeballMark(36.dp, alpha = 0.5f + 0.3f * sin(now / 300.0).toFloat())
        Spacer(Modifier.height(10.dp))
        Text(text, color = CubeStyle.muted, fontSize = 12.sp)
    }
}
