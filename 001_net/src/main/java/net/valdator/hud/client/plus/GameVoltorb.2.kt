/*
 * Draws one Voltorb Flip tile. A hidden tile is a clickable purple card that sends a click request
 * carrying its index and memo flag, and it is disabled once the game is finished. A revealed tile
 * shows either a Voltorb model for value zero or a coloured multiplier, with a heavier border when
 * the player revealed it.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeStyle

/** Voltorb Flip face-up multipliers and their colours. */
private val multiplierColors = mapOf(
    0 to Color(0xFFFF5252),
    1 to Color(0xFF64B5F6),
    2 to Color(0xFF66BB6A),
    3 to Color(0xFFFFB300),
)

@Composable
private fun VoltorbCellView(index: Int, cell: VoltorbCell, finished: Boolean, memo: Boolean, side: Dp) {
    val shape = RoundedCornerShape(10.dp)
    if (!cell.open) {
        ExpCard(
            modifier = Modifier.size(side), fill = Color(0xFF8A6BC8),
            enabled = !finished, padding = 10.dp,
            onClick = remember(index, memo) {
                {
                    gameRequest("mg.voltorb.click") { o ->
                        o.addProperty("index", index); o.addProperty("memo", memo)
                    }
                }
            },
        ) { Text("?", color = if (cell.open) CubeStyle.text else Color.White, fontSize = (side.value * 0.4f).sp, fontWeight = FontWeight.Bold) }
        // Returning here keeps hidden tiles from drawing the revealed face below.
        return
    }
    val bomb = cell.value == 0
    // Zero takes the bomb colour before the map is consulted, and values without a map entry (e.g.
    // 5) fall back to CubeStyle.text.
    val color = if (bomb) Color(0xFFFF5470) else (multiplierColors[cell.value] ?: CubeStyle.text)
    // Once the game is over, dim the cells the player didn't reveal.
    val modifier = Modifier.size(side)
        .alpha(if (finished && !cell.byPlayer) 0.75f else 1f)
        .background(color.copy(alpha = 0.18f), shape)
        .border(if (cell.byPlayer) 3.dp else 1.dp,
            color.copy(alpha = if (cell.byPlayer) 1f else 0.6f), shape)
    Box(modifier, contentAlignment = Alignment.Center) {
        // The index-based key gives each bomb its own model, sized to 74% of the tile (60dp gives
        // 44.4dp).
        if (bomb) NativePokemon("vc-$index", "cobblemon:voltorb", side * 0.74f, scale = 24f)
        else Text("×${cell.value}", color = color, fontSize = 24.sp, fontWeight = FontWeight.Bold)
    }
}
