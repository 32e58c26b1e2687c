/*
 * Renders the arcade-coin exchange panel inside a parent Box, reading everything from one
 * ExchangeInfo value. A translucent gold gradient is drawn first, and a padded column is stacked
 * over it. The column shows the coin image, the sell price and an optional recovery countdown.
 * Below those come rows for money, coin count and free capacity, with the buy price pinned to the
 * bottom.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

@Composable
private fun BoxScope.ExchangePanel(info: ExchangeInfo) {
    // Gradient backdrop drawn behind the content column
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(gameGold.copy(alpha = 0.22f), Color.Transparent)
                )
            )
    )
    // Declared after the backdrop Box, so it draws on top of it; both fill the same parent.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed 150dp slot keeps the rows below in place even when coinItem is empty and no
        // image is drawn.
        Box(Modifier.size(150.dp), contentAlignment = Alignment.Center) {
            if (info.coinItem.isNotEmpty()) NativeItem("exchange-coin", info.coinItem, 110.dp)
        }
        Text("Курс продажи", color = CubeStyle.muted, fontSize = CubeType.caption)
        Text("${info.price} за монету", color = gameGold, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // Shown only for a positive recoveryMs; zero or negative hides the line entirely.
        if (info.recoveryMs > 0) Text("Цена вернётся к норме через ${fmtClock(info.recoveryMs)}", color = CubeStyle.muted, fontSize = 9.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        ExchangeLine("Покедоллары", info.money)
        ExchangeLine("Аркадных монет", "${info.coins}")
        ExchangeLine("Свободно места", "${info.capacity}")
        // Absorbs all leftover height, pushing the buy-price line to the bottom; fillMaxSize gives
        // the column the bounded height this needs.
        Spacer(Modifier.weight(1f))
        Text("Цена покупки: ${info.buyPrice} за монету", color = CubeStyle.muted, fontSize = 9.sp, textAlign = TextAlign.Center)
    }
}
