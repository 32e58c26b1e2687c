/*
 * Draws expedition home-screen cards in Compose: a player hero card with a portrait ring, a gender
 * glyph, a kingdom and essence line, an experience bar and a level badge; a spinning dot loader; a
 * slot card; and a shortcut card. Hero, PokemonSlot and Shortcut each wrap their contents in
 * ExpCard, passing an accent colour and, where they set it, an active flag. LoadingBlock and
 * PokemonSlot take their animation tick from LocalFrame, and PokemonSlot also reads LocalSecond.
 * PokemonSlot works out its state flags and accent once and hands the same values to its draw
 * helper and its content helper, so the two always agree.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle
import kotlin.math.cos
import kotlin.math.sin

// This file holds part of the expedition home screen: the hero card, the loading
// spinner, the Pokemon slot card and the shortcut card.
// Members used here but declared in other parts of the file:
// private fun pokemonSlotAccentDraw(attacked: Boolean, done: Boolean, frame: State<Number>, accent: Color, scope: DrawScope)
// @Composable private fun pokemonSlotContent(category: String, slot: ExpSlot, done: Boolean, accent: Color, attacked: Boolean, failed: Boolean, now: Long, box: BoxScope)
// @Composable private fun shortcutContent(color: Color, badge: Int, icon: String, title: String, hint: String, box: BoxScope)

@Composable private fun Hero(player: ExpPlayer) {
    // p.active drives the ring alpha, the stroke widths and the card's active flag below.
    val p = player
    // Hero card: portrait + name + xp bar
    ExpCard(
        Modifier.fillMaxWidth(), ExpGold, active = p.active
    ) {
        Row(Modifier.fillMaxSize().padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The portrait is a 54dp circle with a radial gold glow and a ring that is brighter
            // and thicker when active (0.7 alpha, 1.5dp) than when inactive (0.4, 1dp). The clip
            // keeps the glow inside the circle.
            Box(Modifier.size(54.dp).clip(CircleShape)
                .drawBehind {
                    drawCircle(Brush.radialGradient(listOf(ExpGold.copy(alpha=0.25f), Color.Transparent)))
                    drawCircle(ExpGold.copy(alpha = if (p.active) 0.7f else 0.4f),
                        style = Stroke(if (p.active) 1.5.dp.toPx() else 1.dp.toPx()))
                },
                contentAlignment = Alignment.Center
            ) {
                // Only "f" and "m" get coloured glyphs. Any other value, including an empty
                // string, falls back to the generic figure.
                if (p.gender == "f") Text("♀", color = Color(0xFFF472B6), fontSize=24.sp, fontWeight=FontWeight.Black)
                else if (p.gender == "m") Text("♂", color = Color(0xFF60A5FA), fontSize=24.sp, fontWeight=FontWeight.Black)
                else Text("👤", fontSize=24.sp)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(p.name, color = CubeStyle.text, fontSize=11.sp, fontWeight=FontWeight.Bold)
                // A null kingdomName shows a dash instead.
                Text("${p.kingdomName ?: "—"}  •  Изумруд +${p.essence}", color = ExpGold.copy(alpha=0.7f), fontSize=8.sp)
                Text("${p.xp} / ${p.xpToNext} опыта", color = CubeStyle.muted, fontSize=7.sp)
                // The track is a 5dp bar rounded into a pill by the 999dp corner radius, and the
                // fill is drawn as its child.
                Column(Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(999.dp)).background(CubeStyle.itemBg)) {
                    // xpToNext is floored at 1 to avoid dividing by zero, and the ratio is clamped
                    // to 0..1. For example, 150 of 200 gives 0.75, 250 of 200 gives 1, and 0 of 0
                    // gives 0.
                    val pct = (p.xp.toFloat() / p.xpToNext.coerceAtLeast(1)).coerceIn(0f,1f)
                    Box(Modifier.fillMaxHeight().fillMaxWidth(pct).clip(RoundedCornerShape(999.dp))
                        .background(Brush.horizontalGradient(listOf(ExpGold.copy(alpha=0.5f), ExpGold))))
                }
            }
            // Level badge
            Box(Modifier.size(42.dp).clip(CircleShape)
                .drawBehind { drawCircle(ExpGold.copy(alpha = if (p.active) 1f else 0.7f), style = Stroke(if (p.active) 2.5.dp.toPx() else 1.5.dp.toPx())) },
                contentAlignment = Alignment.Center
            ) {
                // The badge ring is 2.5dp and fully opaque when active, otherwise 1.5dp at 0.7
                // alpha.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("УР.", color = CubeStyle.muted, fontSize=8.sp)
                    Text("${p.level}", color = CubeStyle.text, fontSize=20.sp, fontWeight=FontWeight.Bold)
                }
            }
        }
    }
}

@Composable fun LoadingBlock(text: String) {
    Column(Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        val frame = LocalFrame.current
        Canvas(Modifier.size(32.dp)) {
            // The tick is wrapped at 100 000 before the Float conversion so t stays small and
            // precise. Reading frame.value inside the draw block ties the drawing to the tick.
            val t = (frame.value % 100_000L) / 1000f
            for (i in 0 until 8) {
                // Eight dots sit at fixed 45° steps (0.785 rad). Each dot's phase grows at 4 rad
                // per unit of t, offset by its own angle.
                val a = t * 4f + i * 0.785f
                // b is the phase as a fraction of a turn (6.283 ≈ 2π), so it runs 0..1 and
                // repeats. At b=0 a dot has radius 5.5 and alpha 1.0, shrinking to 3.5 and 0.15 as
                // b nears 1.
                val b = (a / 6.283f % 1f)
                val alpha = 0.15f + 0.85f * (1f - b)
                val r = 3.5f + 2f * (1f - b)
                // Only size and alpha animate, and the 20 offset is in raw pixels, not dp.
                drawCircle(ExpAccent.copy(alpha = alpha), r, Offset(size.width/2 + cos(i*0.785f)*20f, size.height/2 + sin(i*0.785f)*20f))
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(text, color = CubeStyle.muted, fontSize = 11.sp)
    }
}

/** A single pokemon slot. Reads the [LocalFrame]/[LocalSecond] ticks directly
 *  instead of taking them as parameters. */
@Composable private fun PokemonSlot(slot: ExpSlot, category: String, modifier: Modifier, onClick: () -> Unit) {
    // frame is passed through unread to the draw helper, while now is delegated so its current
    // value goes to the content.
    val frame = LocalFrame.current
    val now by LocalSecond.current
    // The state strings must match exactly. Any other state counts as neither attacked nor failed.
    val attacked = slot.state == "ATTACKED"
    val failed = slot.state == "FAILED"
    val done = slot.settled
    // Attacked or failed slots use the danger colour, settled ones gold, the rest their category colour
    val accent = if (!attacked && !failed) {
        if (done) ExpGold else categoryColor(category)
    } else CubeStyle.danger
    // The card is active when the slot is settled or attacked. A failed slot alone is not active.
    ExpCard(
        modifier.drawBehind { pokemonSlotAccentDraw(attacked, done, frame, accent, this) },
        accent, active = done || attacked, onClick = onClick
    ) {
        pokemonSlotContent(category, slot, done, accent, attacked, failed, now, this)
    }
}

/**
 * Only the colour and the click reach ExpCard, and everything inside the card is left to
 * shortcutContent.
 */
@Composable private fun Shortcut(title: String, hint: String, icon: String, color: Color, badge: Int, modifier: Modifier, onClick: () -> Unit) {
    ExpCard(modifier, color, onClick = onClick) {
        shortcutContent(color, badge, icon, title, hint, this)
    }
}
