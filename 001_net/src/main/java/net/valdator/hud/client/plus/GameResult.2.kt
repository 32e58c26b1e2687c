/*
 * Renders a full-screen result overlay for a game round. It draws a tinted radial backdrop, adds a
 * ray burst and particles for a win or loss, and centres a panel that springs in, shakes on a loss
 * or pulses while waiting. All motion comes from a single elapsed-seconds value, so each
 * recomposition recomputes shake, pulse and the reward count-up from time instead of from stored
 * state. The panel body is handed to panelContent along with every computed value.
 */
package net.valdator.hud.client.plus

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.localFrame
import net.valdator.hud.client.hunts.RayBurst
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.ranges.coerceIn

@Composable
fun GameResult(
        kind: ResultKind,
        subtitle: String? = "",
        details: List<String> = emptyList(),
        reward: Long = 0,
        extra: (@Composable () -> Unit)? = {},
        primaryLabel: String? = "Продолжить",
        onPrimary: () -> Unit = {},
        secondaryLabel: String? = null,
        onSecondary: () -> Unit = {},
) {
    // This one colour tints the backdrop, the ray burst and the panel accent; Win uses gold, Loss
    // a fixed red and Wait the accent colour.
    val color =
            when (kind) {
                ResultKind.Win -> gameGold
                ResultKind.Loss -> Color(0xFFFF5470)
                ResultKind.Wait -> gameAccent
            }
    val frame = localFrame.current.value
    val t0 = remember { System.currentTimeMillis() }
    // Seconds since the result first appeared; the frame clock keeps this recomposing.
    val elapsed = max(0L, max(frame, System.currentTimeMillis()) - t0) / 1000f
    // Keyed on kind, so the sound plays once per result kind rather than on every frame-driven
    // recomposition.
    LaunchedEffect(kind) {
        when (kind) {
            ResultKind.Win -> UiSounds.play(UiSounds.Kind.CONFIRM)
            ResultKind.Loss -> UiSounds.play(UiSounds.Kind.ERROR)
            ResultKind.Wait -> {}
        }
    }
    // Because appeared starts false and flips to true right after the first composition, grow and
    // fadeIn animate toward 1 instead of starting there.
    var appeared by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { appeared = true }
    // The low damping ratio of 0.45 makes the panel overshoot past full size before settling,
    // growing from 55%.
    val grow by
            animateFloatAsState(
                    targetValue = if (appeared) 1f else 0.55f,
                    animationSpec = spring(0.45f, 260f)
            )
    val fadeIn by
            animateFloatAsState(
                    targetValue = if (appeared) 1f else 0f,
                    animationSpec = spring(stiffness = 300f)
            )
    // Decaying horizontal shake for a loss.
    val shake =
            if (kind == ResultKind.Loss) sin(elapsed * 46) * max(0f, 1f - elapsed * 1.8f) * 14f
            else 0f
    // Oscillates between 0.6 and 1.0 with a period of about 2.1 s (2π/3); Win and Loss keep a
    // constant 1.
    val waitPulse =
            if (kind == ResultKind.Wait) 0.6f + 0.4f * ((sin(elapsed * 3) * 0.5f) + 0.5f)
            else 1f
    // Reward counts up with a cubic ease-out, starting half a second in.
    val counted =
            (reward * (1 - (1 - ((elapsed - 0.5f) / 1.3f).coerceIn(0f, 1f)).pow(3))).toLong()

    Box(Modifier.fillMaxSize()) {
        // The backdrop glow is slightly stronger for Win (alpha 0.32) than for Loss or Wait
        // (0.26).
        Box(
                Modifier.fillMaxSize()
                        .background(
                                Brush.radialGradient(
                                        listOf(
                                                color.copy(
                                                        alpha = if (kind == ResultKind.Win) 0.32f else 0.26f
                                                ),
                                                Color.Transparent
                                        )
                                )
                        )
        )
        // Wait gets no burst or particles; Win passes a brighter colour and a count argument of
        // 22, Loss a dimmer colour and 10.
        if (kind != ResultKind.Wait) {
            RayBurst(
                    color.copy(alpha = if (kind == ResultKind.Win) 0.75f else 0.35f),
                    Modifier.fillMaxSize(),
                    if (kind == ResultKind.Win) 22 else 10
            )
            Particles(kind)
        }

        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The panel has a fixed 600 dp width; shake shifts it sideways, while grow and fadeIn
            // drive its entrance.
            ExpPanel(
                    Modifier.width(600.dp)
                            .offset(x = shake.dp)
                            .scale(grow)
                            .alpha(fadeIn),
                    accent = color,
                    raised = true,
                    rounding = 18.dp
            ) {
                // counted is 0 before 0.5 s and equals reward from 1.8 s on; for a reward of 1000
                // at 1.15 s, progress is 0.5, which eases to 0.875, so 875 is passed here.
                panelContent(color, kind, elapsed, subtitle, reward, details, waitPulse, counted, extra, secondaryLabel, onSecondary, primaryLabel, onPrimary, this)
            }
        }
    }
}
