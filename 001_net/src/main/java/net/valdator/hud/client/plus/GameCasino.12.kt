/*
 * Draws the rocket round panel of a casino mini-game: a tinted backdrop, a curve that grows with
 * flight progress, a large multiplier and a status line. Flight progress comes from the server's
 * elapsed time plus the local time since that info arrived. Two helpers keep the chosen stake in
 * shared state and copy it into a JSON request.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import java.util.Locale
import kotlin.math.exp
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * Writes into the same state that rocketStakeRequest reads, so a request always carries the last
 * value set here.
 */
private fun rocketStakeChanged(stakeState: MutableState<Long>, value: Long) {
    stakeState.value = value
}

/**
 * Adds the stake under the "stake" key of the receiving object.
 */
private fun JsonObject.rocketStakeRequest(stakeState: MutableState<Long>) {
    addProperty("stake", stakeState.value)
}

@Composable
private fun BoxScope.RocketPageExpPanel(color: Color, flying: Boolean, info: RocketInfo, now: Long, crashed: Boolean, multiplier: Double, betting: Boolean) {
    val progress = when {
        flying -> {
            // Extrapolates locally; maxOf stops a negative gap when now precedes receivedAt.
            // Example: elapsed 2000, gap 500, flightMs 5000 gives 0.5.
            val elapsed = info.elapsed + maxOf(0L, now - info.receivedAt)
            (elapsed.toFloat() / info.flightMs.coerceAtLeast(1)).coerceIn(0f, 1f)
        }
        // A crashed round shows the whole curve, and any other state shows none.
        crashed -> 1f
        else -> 0f
    }
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(color.copy(0.16f), Color.Transparent))))
    Canvas(Modifier.fillMaxSize().padding(24.dp)) {
        val path = Path()
        val steps = 60
        for (i in 0..steps) {
            // t only reaches progress, so the curve stops at the current point of flight.
            val t = progress * i / steps
            val x = size.width * t
            // Exponential climb normalised so that t = 1 reaches the top edge
            val y = size.height * (1f - (exp(t * 4.0).toFloat() - 1f) / (exp(4.0).toFloat() - 1f))
            // Example: t = 0.5 puts x at half width and the point about 12% of the height above
            // the bottom.
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        // At zero progress every point sits on the bottom-left corner, so nothing is drawn.
        if (progress > 0f) drawPath(path, color, style = Stroke(width = 6f))
        // These two lines draw the bottom and left axes.
        drawLine(CubeStyle.border, Offset(0f, size.height), Offset(size.width, size.height), strokeWidth = 2f)
        drawLine(CubeStyle.border, Offset(0f, 0f), Offset(0f, size.height), strokeWidth = 2f)
    }
    Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
        CubeIcon(if (crashed) "close" else "zap", color, size = 54.dp)
        // Formats with a dot, then swaps it for a comma, so 1.5 shows as "1,50×".
        Text(String.format(Locale.ROOT, "%.2f×", multiplier).replace('.', ','), color = color, fontSize = 52.sp, fontWeight = FontWeight.Bold)
        Text(
            when {
                // Betting is checked before flying, so it wins if both flags are set.
                betting -> "Приём ставок: ${fmtClock(info.leftNow(now))}"
                flying -> "Ракета летит!"
                else -> "Ракета взорвалась · следующий раунд через ${fmtClock(info.leftNow(now))}"
            },
            color = CubeStyle.text,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        // This hint appears only in the WAITING phase.
        if (info.phase == "WAITING") Text("Первая ставка запускает раунд", color = CubeStyle.muted, fontSize = 10.sp)
    }
}
