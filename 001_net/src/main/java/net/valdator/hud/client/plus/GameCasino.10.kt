/*
 * Draws the roulette wheel inside a padded, clipped dark panel: while spinning with a long enough
 * strip it lays out the tiles near the center index at offsets driven by the scroll position,
 * otherwise it shows a fixed row. A 104 dp frame and a small top marker are drawn over the tiles,
 * both gold until stopped and then colored by colorOf(info.result).
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Content of the roulette wheel: a strip of tiles that scrolls while spinning, or a fixed row of tiles at
// rest, with a border and a marker drawn on top.
@Composable
private fun BoxScope.RouletteWheelContent(
    spinning: Boolean,
    strip: String,
    center: Int,
    position: Float,
    stopped: Boolean,
    info: RouletteInfo
) {
    Box(
        modifier = Modifier.fillMaxSize().padding(10.dp).clip(RoundedCornerShape(10.dp)).background(Color(0x99050709)),
    ) {
        // Indices up to 47 are read, so a strip shorter than 48 characters falls back to the
        // static row.
        if (spinning && strip.length >= 48) {
            val tileSeparation = 100f
            // Only the tiles around the center are laid out.
            val visibleStart = (center - 5).coerceAtLeast(0)
            // The clamp keeps strip[index] in range; for center 2 the loop runs 0..7.
            val visibleEnd = (center + 5).coerceAtMost(47)
            for (index in visibleStart..visibleEnd) {
                // A tile sits at the center when its index equals position + 4, so position 10.5
                // puts index 15 at 50 dp right of center.
                val offset = (index - (position + 4f)) * tileSeparation
                Box(
                    modifier = Modifier.align(Alignment.Center).offset(x = offset.dp)
                        .alpha(if (index == center) 1f else 0.6f),
                ) {
                    // The winner highlight needs both the center index and the stopped state.
                    RouletteTile(strip[index].toString(), size = 92, winner = index == center && stopped)
                }
            }
        } else {
            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each character of this fixed pattern becomes one tile code.
                for (code in "RBRBGRBRB") {
                    RouletteTile(code.toString(), size = 92, winner = false)
                }
            }
        }
        // The frame is 104 dp wide so it encloses one 92 dp tile at the center.
        val borderColor = if (stopped) colorOf(info.result) else gameGold
        Box(
            modifier = Modifier.align(Alignment.Center).width(104.dp).fillMaxHeight()
                .border(2.dp, borderColor, RoundedCornerShape(10.dp)),
        )
        Box(
            modifier = Modifier.align(Alignment.TopCenter).width(16.dp).height(6.dp)
                .background(if (stopped) colorOf(info.result) else gameGold),
        )
    }
}
