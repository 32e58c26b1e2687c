/*
 * Draws the end-of-round screen for the Voltorb minigame inside a BoxScope: a faded backdrop in
 * the result colour, then a centred column with a status pill, an icon, the reason text, level and
 * flip counts, and either a coin payout or duel details. The only action is the bottom button,
 * which passes "mg.voltorb.done" to gameRequest.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

@Composable
private fun BoxScope.VoltorbResultContent(color: Color, won: Boolean, info: VoltorbInfo) {
    // The gradient box is drawn first so the column on top stays readable; it fades from the
    // colour at 20% alpha to transparent.
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(color.copy(alpha = 0.2f), Color.Transparent))),
    )
    Column(
        Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // won picks both this label and the icon below, so the two always agree.
        Pill(if (won) "Успех" else "Неудача", color, pad = true)
        Spacer(Modifier.height(24.dp))
        CubeIcon(if (won) "trophy" else "zap", color, 76.dp)
        Spacer(Modifier.height(12.dp))
        Text(
            voltorbReason(info.reason),
            color = color,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(10.dp))
        Text("Уровень ${info.level} · открыто ${info.flipped}", color = CubeStyle.text, fontSize = 11.sp)
        // Solo rounds show coins, and duel rounds show the opponent and stake instead, never both.
        if (!info.duel) {
            // Hitting a bomb forfeits the collected coins
            val payout = if (info.reason == "BOMB") 0L else info.coins
            // For example, coins 150 with reason "BOMB" gives payout 0 and the muted no-winnings
            // line, and any payout of zero or below is shown the same way.
            Text(
                if (payout > 0L) "Выигрыш: +$payout монет" else "Выигрыша нет",
                color = if (payout > 0L) gameGold else CubeStyle.muted,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            Text(
                "Соперник: ${info.opponent}${if (info.stake.isNotBlank()) " · ставка ${info.stake}" else ""}",
                color = CubeStyle.muted,
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
        }
        // The weighted spacer takes the leftover height, which pins the button to the bottom of
        // the padded column.
        Spacer(Modifier.weight(1f))
        ExpButton("Продолжить", Modifier.fillMaxWidth(), icon = "check", height = 40.dp, tint = color) {
            gameRequest("mg.voltorb.done")
        }
    }
}
