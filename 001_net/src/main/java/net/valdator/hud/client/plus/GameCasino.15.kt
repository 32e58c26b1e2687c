/*
 * Arms buy and sell confirmations on a coin exchange screen by writing an ExchangeAction, with its
 * prompt text already formatted, into caller-owned MutableState, and draws the coin case card
 * shown with its price.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeStyle

// Exchange page handlers: each buy/sell button arms a confirmation describing the trade.
private fun armBuyCoins(armed: MutableState<ExchangeAction>, amount: Int, total: Long) {
    // The total is taken as given from the caller and is not recomputed here, so it must already
    // match amount.
    armed.value = ExchangeAction(true, false, amount, "Купить $amount монет за $total покедолларов")
}

private fun armBuyCustom(armed: MutableState<ExchangeAction>, customBuy: Int, info: ExchangeInfo) {
    // Unlike armBuyCoins, the total is derived here, e.g. buyPrice 5 and customBuy 3 show 15.
    armed.value = ExchangeAction(true, false, customBuy, "Купить $customBuy монет за ${info.buyPrice * customBuy} покедолларов")
}

private fun armBuyCase(armed: MutableState<ExchangeAction>, info: ExchangeInfo) {
    // Only the case purchase sets the second flag, and its amount is always 1.
    armed.value = ExchangeAction(true, true, 1, "Купить кейс за ${info.casePrice} покедолларов")
}

private fun armSell(armed: MutableState<ExchangeAction>, q: ExchangeQuote) {
    // Uses the quote's preformatted totalText rather than computing a price.
    armed.value = ExchangeAction(false, false, q.amount, "Продать ${q.amount} монет за ${q.totalText}")
}

/**
 * Stores the raw field text unparsed, so any validation happens where buyText is read.
 */
private fun updateBuyText(buyText: MutableState<String>, it: String) {
    buyText.value = it
}

private fun updateSellText(sellText: MutableState<String>, it: String) {
    sellText.value = it
}

@Composable
private fun BoxScope.ExchangeCaseCard(info: ExchangeInfo) {
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(44.dp)) {
            // An empty caseItem leaves the 44dp box blank, keeping the title's position unchanged.
            if (info.caseItem.isNotEmpty()) {
                NativeItem("exchange-case", info.caseItem, 40.dp)
            }
        }
        Spacer(Modifier.width(10.dp))
        // weight(1f) lets the title take the leftover width, pushing the price pill to the row's
        // end.
        Text("Кейс для монет", fontSize = 12.sp, color = CubeStyle.text, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),)
        Pill(info.casePrice.toString(), gameGold, null, "money")
    }
}
