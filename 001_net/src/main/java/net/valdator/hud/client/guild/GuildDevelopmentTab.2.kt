package net.valdator.hud.client.guild

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

// Draws a right-aligned label above a coloured value.
@Composable private fun Resource(label: String, value: String, color: Color) {
    // End alignment keeps the label and value flush right, whichever text is wider.
    Column(horizontalAlignment = Alignment.End) {
        Text(label, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
        // A single line per text keeps each resource two rows tall; longer values are clipped
        // rather than wrapped.
        Text(value, color = color, fontSize = CubeType.body, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
