/*
 * Renders a modal overlay for one lab result: a dimmed full-screen layer that dismisses on click,
 * over a panel with a badge, title, detail lines and a Continue button. The result's success flag
 * picks the accent colour, the sound, the badge glyph and whether the ray burst is drawn, and that
 * one accent is passed down to every child. Two animations drive the badge: a one-shot reveal flag
 * set by an effect after the first composition, and an endless glow pulse that scales the icon.
 */
package net.valdator.hud.client.plus

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.Col
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.hunts.RayBurst

/**
 * Accent for successful results; failed results get the other colour chosen inline in
 * ResultOverlay.
 */
private val LabGood = Color(0xFF6BEA8E)

/** Full-screen overlay showing a lab result; click anywhere outside the panel to dismiss. */
@Composable
private fun ResultOverlay(result: LabResult, close: () -> Unit) {
    // Every coloured element below uses only this accent, so success and failure look different
    // only through result.success.
    val accent = if (result.success) LabGood else Color(0xFFFF8A6B)
    // Confirm or error sound when the result appears.
    LaunchedEffect(result.id) {
        // Because the effect is keyed on result.id, the sound plays once per distinct result
        // rather than on every recomposition.
        UiSounds.play(if (result.success) UiSounds.Kind.CONFIRM else UiSounds.Kind.ERROR)
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xE603050A))
            .clickable { close() }, // click anywhere to dismiss
        contentAlignment = Alignment.Center,
    ) {
        // Sunburst flash on success.
        if (result.success) RayBurst(accent.copy(0.6f), Modifier.fillMaxSize(), spokes = 20)
        // Unlike the burst above, the particles are drawn for both outcomes.
        AmbientParticles(accent, 40)
        // The empty click handler keeps clicks on the panel from dismissing the overlay.
        ExpPanel(Modifier.width(520.dp).clickable {}, accent, reveal = true, 16.dp) {
            // Starts false, so the badge first composes at scale 0.
            var revealed by remember { mutableStateOf(false) }
            // LaunchedEffect(Unit) runs once after the first composition and sets the flag, so the
            // badge jumps from 0 to full scale on the next frame without a tween.
            LaunchedEffect(Unit) { revealed = true }
            val inf = rememberInfiniteTransition(label = "resglow")
            // Runs from 0.5 to 1.2 over 1300 ms, then reverses, forever. On the 34 dp icon that is
            // roughly 17 dp at its smallest and 40.8 dp at its largest.
            val glow by inf.animateFloat(
                0.5f, 1.2f,
                infiniteRepeatable(tween(1300), RepeatMode.Reverse), label = "resglowv",
            )
            Column(
                Modifier.padding(horizontal = 30.dp, vertical = 22.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Animated badge icon.
                Box(
                    Modifier
                        .size(64.dp)
                        .scale(if (revealed) 1f else 0f)
                        .shadow(18.dp, CircleShape, ambientColor = accent, spotColor = accent)
                        .background(accent.copy(alpha = 0.18f), CircleShape)
                        .border(2.dp, accent.copy(alpha = 0.8f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Scaling inside graphicsLayer changes only how the icon is drawn, so the
                    // pulse never moves layout and the 64 dp circle stays fixed.
                    Icon(net.valdator.hud.client.expedition.Chrono.icon(if (result.success) net.valdator.hud.client.expedition.Chrono.CHECK else net.valdator.hud.client.expedition.Chrono.CROSS), null, tint = accent, modifier = Modifier.size(34.dp).graphicsLayer { this.scaleX = glow; this.scaleY = glow })
                }
                // The title is uppercased and kept to one line, so a long title ends in an
                // ellipsis instead of wrapping.
                Text(
                    result.title.uppercase(),
                    color = accent, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 1.2.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0x14FFFFFF))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Each detail line is capped at two rows. An empty list leaves only the
                    // padded, tinted box.
                    for (line in result.lines) {
                        Text(line, color = Col.Hi, fontSize = 12.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
                // These 2 dp add to the column's 14 dp spacing above the button.
                Spacer(Modifier.height(2.dp))
                // The button calls the same close callback as a click on the background.
                ExpButton("Continue", accent, close, primary = true, icon = net.valdator.hud.client.expedition.Chrono.IC_FORWARD, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
