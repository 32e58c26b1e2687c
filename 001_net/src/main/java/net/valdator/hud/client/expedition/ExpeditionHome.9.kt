/*
 * Composable helpers for an expedition card's slots. A resting slot shows a ring that fills as its
 * cooldown runs out, the slot number, and the time left formatted by fmtHms. A wrapper forwards a
 * slot and modifier to CooldownSlot. A Pokémon slot reads a time State and, when attacked or done,
 * draws a pulsing rounded outline in its accent colour.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.sin
import net.valdator.hud.client.ui.CubeStyle

@Composable
private fun cooldownSlotLambda1(left: Long, total: Long, slot: ExpSlot, thisExpCard: BoxScope) {
    Column(
        modifier = Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Ring fills up as the cooldown runs out
        Ring(1f - left.toFloat() / total, Color(0xFF7C8AA0), 84.dp, 7.dp) { }
        Spacer(Modifier.height(14.dp))
        // index is zero-based, so one is added for display.
        Text(
            "Слот ${slot.index + 1} отдыхает",
            color = CubeStyle.text,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(6.dp))
        Text(
            fmtHms(left),
            color = Color(0xFFB8C4D8),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            "до новой экспедиции",
            color = CubeStyle.muted,
            fontSize = 9.sp
        )
    }
}

@Composable
private fun cooldownSlotLambda2(slot: ExpSlot, modifier: Modifier) {
    CooldownSlot(slot, modifier)
}

private fun pokemonSlotLambda0(now: State<Long>): Long {
    return now.value
}

/**
 * Draws only when attacked or done; otherwise nothing is painted behind the slot.
 */
private fun pokemonSlotLambda1(attacked: Boolean, done: Boolean, frame: State<Long>, accent: Color, drawBehind: DrawScope) {
    if (attacked || done) {
        // The pulse stays in 0 to 1 and beats faster when attacked (6 versus 2.6). For example,
        // frame 1250 while attacked gives sin(7.5) ≈ 0.938, so pulse ≈ 0.969.
        val pulse = 0.5f + 0.5f * sin((frame.value % 100_000L) / 1000f * (if (attacked) 6f else 2.6f))
        // With that pulse of about 0.969, alpha ≈ 0.353 and stroke width ≈ 9.85; the range is
        // alpha 0.14–0.36 and width 5–10.
        drawBehind.drawRoundRect(accent.copy(alpha = 0.14f + 0.22f * pulse), cornerRadius = CornerRadius(30f, 30f), style = Stroke(width = 5f + 5f * pulse))
    }
}
