/*
 * Draws the locked face of an expedition slot card as a centered column inside the card's box, and
 * reads the current value of a Long state. The card builder is a BoxScope extension, so it can
 * only run inside a Box, whose bounds it fills.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

// Card content of a locked slot: lock icon, slot number and the level that unlocks it.
@Composable
private fun BoxScope.lockedSlotContent(slot: ExpSlot) {
        Column(
            Modifier.fillMaxSize().padding(12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Its corner radius of 29dp is half of the 58dp size, so the translucent white
            // backdrop behind the lock is a circle.
            Box(
                Modifier.size(58.dp).background(Color(0x33FFFFFF), RoundedCornerShape(29.dp)),
                contentAlignment = Alignment.Center,
            ) { CubeIcon("lock", CubeStyle.muted, 26.dp) }
            Spacer(Modifier.height(14.dp))
            // The index is shown one-based, so a slot with index 0 reads as slot 1.
            Text("Слот ${slot.index + 1}", color = CubeStyle.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            // Centered alignment keeps the text centered if it wraps on a narrow card.
            Text("Откроется на уровне ${slot.unlockLevel}", color = CubeStyle.muted, fontSize = 10.sp, textAlign = TextAlign.Center)
        }
}

/**
 * Reading the value during composition makes the caller recompose whenever the state changes.
 */
private fun State<Long>.cooldownNow() = value
