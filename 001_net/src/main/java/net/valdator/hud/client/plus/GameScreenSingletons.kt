/*
 * Builds a shared composable lambda that fills its enclosing box with the game-coin panel: a gold
 * tint that fades left to right, under a row holding a money icon, a muted caption and the coin
 * count. The tint box is emitted before the row, so the row paints over it. The caller provides
 * the box and its size, and the count is read from GameClientState.coins whenever the lambda runs.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * Keeping the lambda in an object field means every caller reuses one instance.
 */
object GameScreenSingletons {
    // Content of the panel showing the player's game coins.
    internal val coinPanel: @Composable BoxScope.() -> Unit = {
        Box(Modifier
            .fillMaxSize()
            .background(Brush.horizontalGradient(listOf(gameGold.copy(alpha = 0.18f), Color.Transparent))))
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            CubeIcon("money", gameGold, 40.dp)
            // This gap separates the icon from the text column.
            Spacer(Modifier.width(14.dp))
            // Top and Start alignment place the caption directly above the number, with both
            // left-aligned.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("Игровые монеты", color = CubeStyle.muted, fontSize = CubeType.caption)
                // The count is drawn larger and bold, and maxLines = 1 keeps a long value from
                // wrapping inside the row.
                Text(GameClientState.coins.toString(), color = gameGold, fontSize = 24.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            }
        }
    }
}
