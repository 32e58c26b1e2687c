/*
 * Draws parts of the Voltorb game screen in Compose: a square hint tile showing a row or column's
 * point sum and bomb count, a side panel, and a result panel coloured by how the round ended. The
 * side panel holds no state of its own. The caller owns the memo flag, passes it down to
 * VoltorbSideContent and receives changes through setMemo.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

// Row/column hint: point sum on top, bomb count below.
@Composable
private fun HintTile(color: Color, points: Int, bombs: Int, side: Dp) {
    // One shape serves both the fill and the outline so their rounded corners line up.
    val shape = RoundedCornerShape(10.dp)
    // The tile is a fixed side-by-side square. It is filled with the colour at 16% alpha and
    // outlined with it at 80%, so it is lightly tinted but has a strong edge.
    Column(
        modifier = Modifier
            .size(side)
            .background(color.copy(alpha = 0.16f), shape)
            .border(2.dp, color.copy(alpha = 0.8f), shape),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            points.toString(),
            color = CubeStyle.text,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        Spacer(Modifier.height(2.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            CubeIcon("zap", Color(0xFFFF6B6B), 12.dp)
            Spacer(Modifier.width(3.dp))
            Text(
                bombs.toString(),
                color = Color(0xFFFF8A8A),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}

/**
 * Wraps the side content in an ExpPanel tinted with gameAccent and padded 14.dp.
 */
@Composable
private fun VoltorbSide(info: VoltorbInfo, memo: Boolean, setMemo: (Boolean) -> Unit, modifier: Modifier) {
    ExpPanel(modifier, gameAccent, padding = 14.dp) {
        VoltorbSideContent(info, memo, setMemo)
    }
}

@Composable
private fun VoltorbResult(info: VoltorbInfo, modifier: Modifier) {
    // Only these three reason strings count as a win. For example, "CASHED_OUT" gives won = true
    // and hintGreen, while any other reason gives false and hintRed.
    val won = info.reason == "CLEARED" || info.reason == "CASHED_OUT" || info.reason == "DUEL_WON"
    val color = if (won) hintGreen else hintRed
    ExpPanel(modifier, color, true, 14.dp) {
        VoltorbResultContent(color, won, info)
    }
}
