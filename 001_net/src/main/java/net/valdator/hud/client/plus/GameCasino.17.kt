/*
 * Renders the sell side of a coin exchange as a Compose panel: a column of quoted offers, a
 * custom-amount field with a sell button, and a price-details line. Pressing an offer or the
 * button does not sell at once; it stores an ExchangeAction, with a description of the deal, in
 * the shared armed state. The custom total comes from GameClientState.exchangeQuote and shows only
 * when that quote's amount equals the customSell value passed in.
 */
package net.valdator.hud.client.plus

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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.ui.CubeStyle

/**
 * Accent color used by the offers, the amount field and the sell button.
 */
private val rouletteRed = Color(0xFFFF5470)

// ── Exchange panel ──────────────────────────────────────────────────────────

@Composable
private fun BoxScope.exchangePanel(
    info: ExchangeInfo,
    armed: MutableState<ExchangeAction?>,
    customSell: Int,
    sellText: MutableState<String>,
) {
    Column(
        Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Продать", color = Color(0xFFFF8A8A), fontSize = 14.sp, fontWeight = FontWeight.Bold)

        // With no quotes, a centered message takes the weighted space, so the custom-amount row
        // stays at the bottom.
        if (info.quotes.isEmpty()) {
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text("У вас нет аркадных монет", color = CubeStyle.muted, fontSize = 11.sp)
            }
        } else {
            val last = info.quotes.lastIndex
            Column(
                Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                info.quotes.forEachIndexed { i, q ->
                    // The last quote sells every coin, unless its amount is one of the standard stack sizes.
                    val isAll = i == last && q.amount == info.coins &&
                        info.quotes.size > 1 && q.amount !in listOf(1, 16, 64)
                    val label = if (isAll) "Все (${q.amount})" else "${q.amount} шт."
                    // Each offer has weight(1f), so offers share the column height evenly. For
                    // example, three quotes each take a third.
                    ExchangeOffer(label, q.totalText, true, rouletteRed, Modifier.fillMaxWidth().weight(1f)) {
                        armed.value = ExchangeAction(false, false, q.amount, "Продать ${q.amount} монет за ${q.totalText}")
                    }
                }
            }
        }

        // Custom amount — a single sell button; the total shows once the quote is known.
        Row(
            Modifier.fillMaxWidth().height(50.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val cur = sellText.value
            AmountField(
                cur,
                { sellText.value = it },
                "Своё количество",
                Modifier.weight(1f),
                rouletteRed,
            )
            // The button is enabled only from 1 up to the coins held. With 40 coins, an amount of
            // 0 or 41 disables it. customSell is supplied by the caller, not read from sellText
            // here.
            val ok = customSell in 1..info.coins
            ExpButton(
                "Продать", Modifier.width(120.dp), null, false, true,
                enabled = ok, height = 36.dp,
            ) {
                // The stored quote is used only if it was made for this exact amount, so a quote
                // for another amount never puts a wrong total in the label. Otherwise the label
                // leaves the total out.
                val q = (GameClientState.exchangeQuote?.takeIf { it.amount == customSell })
                val label = if (q != null) " за ${q.totalText}" else ""
                armed.value = ExchangeAction(false, false, customSell, "Продать ${customSell} монет$label")
            }
        }
        // Price details for the quoted custom amount.
        GameClientState.exchangeQuote?.takeIf { it.amount == customSell && customSell > 0 }?.let { q ->
            Text(
                "${q.totalText} · средняя цена ${q.avg} · от ${q.first} до ${q.last}",
                color = CubeStyle.muted, fontSize = 9.sp, maxLines = 2,
            )
        }
    }
}
