/*
 * Renders the card body for an unused expedition slot. A full-size canvas delegated to
 * emptySlotCanvas is drawn first. A centered column on top of it holds a circular plus badge whose
 * halo follows the frame state, a caption, the slot label and a status pill. Reading frame.value
 * during composition ties recomposition to every frame change.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import kotlin.math.sin

// Card content for an empty expedition slot: a pulsing plus icon, the slot number and a
// "free" pill.
@Composable
private fun BoxScope.emptySlot(frame: State<Long>, slot: ExpSlot) {
    Canvas(Modifier.fillMaxSize()) { emptySlotCanvas(frame, this) }
    Column(Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // The modulo keeps the value small before the float division; for example, frame 123456
        // gives 23456 / 1000 = 23.456.
        val p = ((frame.value % 100000L) / 1000f)
        // The sine is halved and shifted into the range 0..1; at p = 0 it gives 0.5, which
        // emptySlotPulseDraw then receives.
        val pulse = 0.5f + 0.5f * sin(p * 2.4f)  // 0..1
        // A corner radius of 33.dp is half the 66.dp size, so the border draws as a full circle.
        Box(Modifier.size(66.dp)
            .drawBehind { emptySlotPulseDraw(pulse, this) }
            .border(2.dp, expAccent.copy(alpha = 0.9f), RoundedCornerShape(33.dp)),
            contentAlignment = Alignment.Center) {
            CubeIcon("plus", expAccent, size = 30.dp)
        }
        Spacer(Modifier.height(14.dp))
        Text("Новая экспедиция", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center)
        Spacer(Modifier.height(4.dp))
        // The index is zero-based, so index 0 is shown as slot 1.
        Text("Слот ${slot.index + 1}", color = CubeStyle.muted, fontSize = 10.sp)
        Spacer(Modifier.height(10.dp))
        Pill("Свободен", Color(0xFF63E6BE))
    }
}
