/*
 * Renders the roulette part of the casino HUD in Compose: a status bar with the round, the phase
 * and the seconds left, and a wheel whose tile strip slides under a fixed marker. Both composables
 * take a RouletteInfo and the current time `now`, so the caller must keep passing a fresh `now`
 * for the countdown and the spin to advance. The phase strings "SPINNING", "RESULT" and "BETTING"
 * choose the texts, colors and animation, and any other phase counts as waiting. RouletteWheel
 * draws each strip character through RouletteTile, which turns the code into a color and a letter.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeStyle

@Composable
private fun RouletteStatus(info: RouletteInfo, now: Long) {
    val left = info.leftNow(now)
    val phaseText = when (info.phase) {
        "SPINNING" -> "Колесо вращается"
        "RESULT" -> "Результат"
        "BETTING" -> "Приём ставок"
        else -> "Ждём первую ставку"
    }
    val phaseColor = when (info.phase) {
        "SPINNING" -> gameGold
        "RESULT" -> gameAccent
        "BETTING" -> hintGreen
        else -> CubeStyle.muted
    }
    ExpPanel(modifier = Modifier.fillMaxWidth().height(52.dp), color = phaseColor, padding = 12.dp) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxSize()) {
            // The weight of 1f takes the spare width, which pushes the phase text and the timer to
            // the right edge.
            Text("Раунд ${info.round}", color = CubeStyle.text2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text(phaseText, color = phaseColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(14.dp))
            // Integer division truncates, so 2999 ms shows as 2с, and any negative value shows as
            // 0. Only the spin and result phases drop the "приём" prefix.
            Text(
                when (info.phase) {
                    "SPINNING", "RESULT" -> "${(left / 1000).coerceAtLeast(0)}с"
                    else -> "приём ${(left / 1000).coerceAtLeast(0)}с"
                },
                color = gameImperial, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Колесо с анимацией вращения: лента `info.strip` проезжает под центральным маркером,
 * замедляясь по ease-out кривой. Тик-звук при каждом проходе новой ячейки.
 */
@Composable
private fun RouletteWheel(info: RouletteInfo, now: Long) {
    val strip = info.strip
    val spinning = info.phase == "SPINNING" || info.phase == "RESULT"
    // The strip shifts by this many tiles, scaled by easeOut, over a whole spin.
    val stopFrame = 36
    // coerceAtLeast(1L) avoids dividing by zero when spinMs is 0. For example, 1500 ms elapsed of
    // 3000 gives 0.5, and the result is clamped to 0..1.
    val frac = when (info.phase) {
        "SPINNING" -> (info.spinElapsedNow(now).toFloat() / info.spinMs.coerceAtLeast(1L)).coerceIn(0f, 1f)
        "RESULT" -> 1f
        else -> 0f
    }
    val position = stopFrame * easeOut(frac)
    // Под маркером стоит ячейка, сдвинутая на 4 от левого края ленты.
    val centeredIdx = kotlin.math.round(position + 4f).toInt().coerceIn(0, 47)

    // Kept across recompositions, so a tick plays only when a different cell reaches the marker.
    var lastTick by remember { mutableStateOf(-1) }
    // The effect restarts whenever the centered cell or the phase changes. It only sounds during
    // SPINNING, so reaching RESULT plays no extra tick.
    LaunchedEffect(centeredIdx, info.phase) {
        if (info.phase == "SPINNING" && centeredIdx != lastTick) {
            lastTick = centeredIdx
            UiSounds.play(UiSounds.Kind.HOVER)
        }
    }
    val stopped = info.phase == "RESULT"
    val borderColor = if (stopped) colorOf(info.result) else gameAccent

    ExpPanel(modifier = Modifier.fillMaxWidth().height(138.dp), color = borderColor, glow = true, padding = 14.dp) {
        Box(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxSize().offset(x = (-(position * 52f)).dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for (i in strip.indices) {
                    key(i) {
                        val code = strip[i].toString()
                        // The thick winner border appears only in RESULT, and only on the cell
                        // under the marker.
                        val winner = stopped && i == centeredIdx
                        RouletteTile(code, 48, winner)
                        Spacer(Modifier.width(4.dp))
                    }
                }
            }
            // Центральный маркер-указатель сверху.
            Box(
                modifier = Modifier.align(Alignment.TopCenter).width(3.dp).height(118.dp)
                    .background(if (stopped) colorOf(info.result) else if (spinning) gameGold else gameAccent)
            )
        }
    }
}

@Composable
private fun RouletteTile(code: String, size: Int, winner: Boolean) {
    // The fill uses the code's color at 30% alpha, and the border uses the same color at full
    // strength.
    val color = colorOf(code)
    Box(
        modifier = Modifier
            .size(size.dp)
            .background(color.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
            .border(if (winner) 3.dp else 1.dp, color, RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = when (code) { "R" -> "К"; "G" -> "З"; else -> "Ч" },
            color = color, fontSize = 30.sp, fontWeight = FontWeight.Bold,
        )
    }
}
