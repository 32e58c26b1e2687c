package net.valdator.hud.client.dailyonline

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

import net.minecraft.class_2960
import net.minecraft.class_7923

@Composable
private fun RewardSparkles(stageId: String, accent: Color, strength: Float) {
    val elapsed = remember(stageId) { mutableFloatStateOf(0f) }
    val particles = remember(stageId) {
        // Seeding from the stage id gives each stage the same sparkle layout on every
        // recomposition, and a new layout when the stage changes.
        val random = Random(stageId.hashCode())
        List(14) {
            Spark(
                phase = random.nextFloat(),
                angle = random.nextFloat() * 6.283185f,
                period = 2.6f + random.nextFloat() * 1.6f,
                radius = 0.8f + random.nextFloat() * 1.1f
            )
        }
    }
    LaunchedEffect(stageId) {
        // The first frame only fixes the start time.
        val origin = withFrameNanos { it }
        // Runs until the effect is cancelled by a stage change or by leaving composition.
        while (true) {
            withFrameNanos { time ->
                elapsed.floatValue = (time - origin) / 1_000_000_000f
            }
        }
    }
    Canvas(Modifier.fillMaxSize().clipToBounds()) {
        val time = elapsed.floatValue
        // Fades everything in over the first half second.
        val appear = (time / 0.5f).coerceIn(0f, 1f)
        val center = Offset(size.width / 2f, size.height / 2f)
        val glowRadius = size.height * 0.38f
        val pulse = 0.07f + 0.025f * sin(time * 2.24f)
        drawCircle(
            Brush.radialGradient(
                listOf(accent.copy(alpha = pulse * strength * appear), Color.Transparent),
                center,
                glowRadius
            ),
            glowRadius,
            center
        )
        particles.forEach { spark ->
            val pass = ((time / spark.period) + spark.phase) % 1f
            val angle = spark.angle + time * 0.18f
            val depth = 0.65f + pass * 0.3f
            val position = Offset(
                center.x + cos(angle) * size.width * 0.32f * depth,
                center.y + sin(angle) * size.height * 0.36f * depth - pass * size.height * 0.12f
            )
            // Zero at both ends of a pass, so a spark fades out before jumping back to its start.
            val flicker = sin(pass * PI.toFloat()).coerceAtLeast(0f) * strength * appear
            val scale = spark.radius * density * (0.7f + flicker * 0.3f)
            drawCircle(accent.copy(alpha = flicker * 0.12f), scale * 3.2f, position)
            drawCircle(accent.copy(alpha = flicker * 0.7f), scale, position)
            val ray = Color.White.copy(alpha = flicker * 0.8f)
            drawLine(
                ray,
                position - Offset(scale * 2f, 0f),
                position + Offset(scale * 2f, 0f),
                0.65f * density
            )
            drawLine(
                ray,
                position - Offset(0f, scale * 2f),
                position + Offset(0f, scale * 2f),
                0.65f * density
            )
        }
    }
}

private fun formatMinutes(minutes: Int): String =
    if (minutes % 60 == 0) "${minutes / 60} Ч" else "$minutes МИН"

private fun duration(seconds: Long): String =
    String.format(Locale.ROOT, "%02d:%02d", seconds / 3600, (seconds / 60) % 60)

private fun itemName(id: String): String =
    class_2960.method_12829(id)?.let(class_7923.field_41178::method_10223)?.method_7848()?.string ?: id
