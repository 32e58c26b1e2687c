/*
 * Draws a player's face by cropping it from a skin image obtained through PlayerHeadCache, or
 * shows a rounded tile with the name's first letter while no image is available. Because the image
 * is read as observed state, the composable redraws when that value changes.
 */
package net.valdator.hud.client.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

@Composable
fun PlayerHead(
    name: String,
    size: Dp = 24.dp,
    uuid: String = "",
    skinUrl: String = "",
) {
    // Keyed on name, uuid and skinUrl, so a new lookup happens only when one of them changes.
    val image by remember(name, uuid, skinUrl) { PlayerHeadCache.imageFor(name, uuid, skinUrl) }
    if (image != null) {
        // FilterQuality.None keeps the pixels hard-edged when they are scaled up. At density 2, a
        // 24.dp head is 48px, so each face pixel fills 6x6.
        Canvas(modifier = Modifier.size(size)) {
            // The face is the 8x8 region at (8, 8) of the skin texture.
            drawImage(
                image = image!!,
                srcOffset = IntOffset(8, 8),
                srcSize = IntSize(8, 8),
                dstSize = IntSize(this.size.width.toInt(), this.size.height.toInt()),
                filterQuality = FilterQuality.None,
            )
        }
    } else {
        // Shown while the image is null.
        Box(
            modifier = Modifier
                .size(size)
                .background(Color(0xFF31485D), RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // An empty name gives an empty string here, so the tile shows no letter.
            Text(
                text = name.take(1).uppercase(),
                color = Color(0xFFB9E8FF),
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
