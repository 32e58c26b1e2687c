/*
 * Supplies the ring's centre for the hunts progress strip as two stacked Text nodes styled from
 * CubeStyle, with the Kotlin class name fixed by JvmName.
 */
@file:JvmName("BingoPageKt")

package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

// Content drawn inside the progress strip's ring: the done count above "из <total>".
@Composable
private fun BoxScope.ProgressStripRingContent(done: Int, total: Int) {
    // Centring keeps the shorter count aligned over the wider total label.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(done.toString(), color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        // Values render as given, so zero, negative or done above total show unchanged.
        Text("из $total", color = CubeStyle.muted, fontSize = 8.sp)
    }
}
