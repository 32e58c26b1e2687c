/*
 * Draws the spy mini-game screen on the window supplied by its base class. Its chip helper builds
 * a rounded, bordered, clickable box whose colours depend on whether it is selected, and plays a
 * click sound before running the caller's handler.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeStyle

/**
 * The spy mini-game screen, painted inside the window provided by [PlusScreenBase].
 */
class SpyScreen : PlusScreenBase() {

    private val barGreen = Color(0xFF22C55E)
    private val barRed = Color(0xFFEF4444)

    @Composable
    private fun GuessChip(label: String, on: Boolean, color: Color, modifier: Modifier, typeId: String? = null, onClick: () -> Unit) {
        val shape = RoundedCornerShape(5.dp)
        // Selected chips fill with the colour at 35% alpha and get a full-colour border.
        // Unselected chips fill with translucent black and get a 35% alpha border. Clipping comes
        // before clickable, so the press feedback stays inside the rounded shape.
        val base = modifier
            .fillMaxHeight()   // fill the row's height
            .clip(shape)
            .background(if (on) color.copy(alpha = 0.35f) else Color(0x55000000), shape)
            .border(1.dp, if (on) color else color.copy(alpha = 0.35f), shape)
        // Keyed on onClick, the same lambda is reused across recompositions until the handler
        // changes. The sound always plays before the handler.
        val click = remember(onClick) { { UiSounds.play(UiSounds.Kind.CLICK); onClick() } }
        // With a type id the chip shows its 16dp icon, otherwise the label text.
        Box(base.clickable(onClick = click), contentAlignment = Alignment.Center) {
            // The label is ignored when typeId is set. Otherwise it is one bold 9sp line, muted
            // when the chip is off.
            if (typeId != null) ExpTypeIcon(typeId, 16.dp) else Text(label, color = if (on) CubeStyle.text else CubeStyle.muted, fontSize = 9.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }

}
