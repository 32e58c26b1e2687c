/*
 * Renders the buy column of an exchange panel and sends its taps to small handlers that only
 * change shared state. The three preset offers and the custom row are each enabled by comparing
 * their amount with info.capacity. A preset's price is info.buyPrice times its amount. All
 * handlers share the caller's armed flag: every purchase path clears it, while a card tap toggles
 * it only when info.hasCard is false. Typed text is filtered into buyText, but customBuy is parsed
 * and passed in by the caller.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard

// Buy side of the exchange panel: fixed stack offers, a custom amount and the creation card.
@Composable
private fun BoxScope.ExchangeBuyPanel(
    info: ExchangeInfo,
    armed: MutableState<Boolean>,
    customBuy: Int,
    buyText: MutableState<String>,
) {
    Column(
        Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            "\u041a\u0443\u043f\u0438\u0442\u044c",
            color = HintGreen,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        Column(
            Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // With buyPrice 5 the presets show totals 5, 80 and 320. A preset is disabled when its
            // amount exceeds capacity, so with capacity 10 only the 1-piece offer stays enabled.
            listOf(1, 16, 64).forEach { amount ->
                val total = info.buyPrice * amount
                // Keying remember on amount and total keeps the same click lambda across
                // recompositions until the price changes.
                ExchangeOffer(
                    "$amount \u0448\u0442.",
                    "$total \u043f\u043e\u043a\u0435\u0434\u043e\u043b\u043b\u0430\u0440\u043e\u0432",
                    amount <= info.capacity,
                    HintGreen,
                    Modifier.fillMaxWidth().weight(1f),
                    remember(amount, total) { { onAmountBuy(amount, total, armed) } },
                )
            }
        }
        Row(
            Modifier.fillMaxWidth().height(50.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Every edit goes through onBuyTextChange, so the field only ever holds text that
            // passed that filter.
            AmountField(
                buyText.value,
                remember { { text: String -> onBuyTextChange(buyText, text) } },
                "\u0421\u0432\u043e\u0451 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e",
                Modifier.weight(1f),
                HintGreen,
            )
            // With capacity 0 the range 1..0 is empty, so the custom button stays disabled for any
            // typed amount.
            ExpButton(
                "\u041a\u0443\u043f\u0438\u0442\u044c",
                Modifier.width(120.dp),
                enabled = customBuy in 1..info.capacity,
                height = 36.dp,
                accent = HintGreen,
                onClick = remember(customBuy, info) { { onCustomBuy(customBuy, info, armed) } },
            )
        }
        // Tapping the card goes through onCardClick, which flips armed while no creation card is
        // held.
        ExpCard(
            Modifier.fillMaxWidth().height(64.dp),
            GameAccent,
            corner = 10.dp,
            onClick = remember(info) { { onCardClick(info, armed) } },
        ) {
            cardBody(info)
        }
    }
}

@Composable
private fun cardBody(info: ExchangeInfo) = Row(
    Modifier.fillMaxSize(),
    verticalAlignment = Alignment.CenterVertically,
) {
    Column(Modifier.weight(1f)) {
        Text(
            info.product.title,
            color = if (info.hasCard) ink else mutedInk,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        // The status line and the dimmed title colour both follow info.hasCard.
        val status = if (info.hasCard) "\u041a\u0430\u0440\u0442\u043e\u0447\u043a\u0430 \u0441\u0432\u043e\u0431\u043e\u0434\u043d\u0430." else "\u041d\u0443\u0436\u043d\u0430 \u043a\u0430\u0440\u0442\u043e\u0447\u043a\u0430 \u0441\u043e\u0437\u0434\u0430\u043d\u0438\u044f."
        Text(
            status,
            color = mutedInk,
            fontSize = 11.sp,
            maxLines = 1,
        )
    }
    Box(
        Modifier
            .background(gold, RoundedCornerShape(16.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The badge prefixes the product's sellPerItem with x, for example x3 for 3.
        Text(
            "x${info.product.sellPerItem}",
            color = panelDark,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

/**
 * When a card is already held, a tap always disarms. Otherwise the two branches flip armed, so a
 * first tap arms and a second tap disarms.
 */
private fun onCardClick(info: ExchangeInfo, armed: MutableState<Boolean>) {
    if (info.hasCard) {
        armed.value = false
        return
    }
    if (!armed.value) {
        armed.value = true
    } else {
        armed.value = false
    }
}

/**
 * Only clears armed, so a preset purchase drops any armed card state.
 */
private fun onAmountBuy(amount: Int, total: Long, armed: MutableState<Boolean>) {
    armed.value = false
}

private fun onCustomBuy(customBuy: Int, info: ExchangeInfo, armed: MutableState<Boolean>) {
    // Repeats the button's enabled check, so a click with an out-of-range amount leaves armed
    // untouched.
    if (customBuy !in 1..info.capacity) {
        return
    }
    armed.value = false
}

private fun onBuyTextChange(buyText: MutableState<String>, it: String) {
    // Accepts at most three digits, and empty text too, since all on an empty string is true.
    // Input such as 1000 or 12a is rejected and the previous text stays.
    if (it.length <= 3 && it.all(Char::isDigit)) {
        buyText.value = it
    }
}
