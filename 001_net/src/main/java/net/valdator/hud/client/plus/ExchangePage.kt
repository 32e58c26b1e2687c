/*
 * Renders the exchange screen for buying and selling Аркады for DC, using the snapshot in
 * GameClientState.exchange and showing a waiting placeholder until that snapshot exists. The left
 * receipt panel shows current holdings and both quotes. The buy and sell panels only arm an action
 * in the local armed state, and the bottom bar sends the matching request and marks it
 * IN_PROGRESS. A background loop asks for a refresh every five seconds, and each snapshot with a
 * new receivedAt clears the armed action, so a choice must be made again after every update.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.delay
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel

/**
 * Accent for everything on the selling side: the sell-quote label, the sell panel border and its
 * buttons.
 */
private val rouletteRed = Color(0xFFFF5470)

@Composable
fun ExchangePage() {
    // With no snapshot yet, the waiting screen is shown and the function returns, so the
    // remembered state, polling and quote effects below start only once data has arrived.
    val info = GameClientState.exchange ?: run {
        GameWaiting("Загружаем обмен…"); return
    }

    // выбранное действие: null = ничего не выбрано
    val armed = remember { mutableStateOf<ExchangeAction?>(null) }
    // Raw typed text, parsed again on every recomposition; sellText is filled by the
    // RouletteDrumPicker in the sell panel.
    val buyText = remember { mutableStateOf("") }
    val sellText = remember { mutableStateOf("") }

    // авто-поллинг состояния обмена каждые 5 секунд
    LaunchedEffect(Unit) {
        // The loop ends only when the effect is cancelled as the page leaves composition; it waits
        // before the first request, so the first refresh goes out five seconds after the page
        // appears.
        while (true) {
            delay(5_000)
            gameRequest("mg.exchange.refresh")
        }
    }

    // свежие данные с сервера сбрасывают выбранное действие
    LaunchedEffect(info.receivedAt) { armed.value = null }

    // Empty or non-numeric text counts as 0, which falls outside every range checked below.
    val customBuy = buyText.value.toIntOrNull() ?: 0
    val customSell = sellText.value.toIntOrNull() ?: 0
    val canSell = customSell in info.sellMinStack..info.coins
    // Keyed on the parsed number, so a quote is requested only when the value changes: with coins
    // 40, typing 25 sends a request, 50 or 0 sends none, and editing 25 into 025 sends nothing
    // new.
    LaunchedEffect(customSell) {
        if (customSell in 1..info.coins)
            gameRequest("mg.exchange.quote") { addProperty("amount", customSell) }
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // weight(1f) gives the panels all the height left after the 56dp confirm bar and the
        // spacing.
        Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {

            // ===== колонка квитанции: ценники =====
            ExpPanel(Modifier.width(300.dp).fillMaxHeight(), gameGold, true, scale = 14.dp) { Column(Modifier.padding(14.dp)) {
                PanelTitle("КВИТАНЦИЯ", gameGold)
                Spacer(Modifier.height(10.dp))
                Text("Сейчас:", color = labOnDark, fontSize = 13.sp)
                Text("${fmtArcadas(info.coins)} Аркад", color = arcadaColor, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text("налом: ${fmtCoins(info.balance)} DC", color = labOnDarkDim, fontSize = 12.sp)
                Spacer(Modifier.height(14.dp))
                // When both are zero there is nothing to buy or sell, so both quotes are replaced
                // by one hint.
                if (info.coins == 0 && info.budget == 0) {
                    Text("Аркад нет — крути рулетку.", color = labOnDarkDim, fontSize = 13.sp)
                } else {
                    if (info.buyQuote > 0) {
                        Text("Можно скупить:", color = hintGreen, fontSize = 13.sp)
                        Text("за ${fmtCoins(info.buyQuote)} DC", color = labOnDark, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    } else
                        Text("Лимит скупки на сегодня исчерпан,\nзавтра вернёмся.", color = labOnDarkDim, fontSize = 12.sp)
                    Spacer(Modifier.height(10.dp))
                    if (info.sellQuote > 0) {
                        Text("На подовый счёт:", color = rouletteRed, fontSize = 13.sp)
                        Text("+${fmtCoins(info.sellQuote)} DC", color = labOnDark, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    } else
                        Text("Бюджет пода на сегодня исчерпан.", color = labOnDarkDim, fontSize = 12.sp)
                }
            } }

            // ===== панели BUY / SELL =====
            ExpPanel(Modifier.weight(1f).fillMaxHeight(), hintGreen, scale = 14.dp) { Column(Modifier.padding(14.dp)) {
                PanelTitle("КУПИТЬ АРКАДЫ", hintGreen)
                Spacer(Modifier.height(10.dp))
                // A non-positive buy quote means the daily limit is used up, and no buy button is
                // offered.
                if (info.buyQuote <= 0) {
                    Text("Ничего не продаю. Лимит на сегодня —\nзавтра с утра обновится.", color = labOnDarkDim, fontSize = 13.sp)
                } else {
                    Text("Хочу скупить до", color = labOnDark, fontSize = 13.sp)
                    Text("${fmtArcadas(info.coins)} Аркад", color = arcadaColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("ваши ≈ ${fmtCoins(info.buyQuote)} DC", color = labOnDarkDim, fontSize = 11.sp)
                    Spacer(Modifier.height(10.dp))
                    Text("У нас сейчас есть:", color = labOnDarkDim, fontSize = 11.sp)
                    Text("${fmtArcadas(info.moonBank)} Проданных Аркад",
                        color = arcadaColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(14.dp))
                    TimberButton("КУПИТЬ", hintGreen, onClick = { armed.value = ExchangeAction.BUY }, scale = 14.dp)
                }
            } }
            ExpPanel(Modifier.weight(1f).fillMaxHeight(), rouletteRed, scale = 14.dp) { Column(Modifier.padding(14.dp)) {
                PanelTitle("ПРОДАТЬ АРКАДЫ", rouletteRed)
                Spacer(Modifier.height(10.dp))
                // Selling needs at least sellMinStack coins and a positive quote; otherwise a
                // disabled button keeps the layout in place.
                if (info.coins < info.sellMinStack || info.sellQuote <= 0) {
                    Text("У вас нет продаваемых Аркад или вы пытаетесь продать их в лимите.", color = labOnDarkDim, fontSize = 13.sp)
                    Spacer(Modifier.height(10.dp))
                    TimberButton("ПРОДАТЬ", rouletteRed, onClick = {}, scale = 10.dp, enabled = false)
                } else {
                    Text("Из ${fmtArcadas(info.coins)} Аркад", color = arcadaColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("на счёт ≈ ${fmtCoins(info.sellQuote)} DC", color = labOnDarkDim, fontSize = 11.sp)
                    Spacer(Modifier.height(14.dp))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        RouletteDrumPicker(info.sellMinStack, info.coins, sellText)
                        // Enabled only for an amount the player can sell: with sellMinStack 10 and
                        // coins 40, 5 or 45 leaves it disabled and 10 through 40 enables it.
                        TimberButton("ПРОДАТЬ", rouletteRed, onClick = {
                            armed.value = ExchangeAction.SELL
                        }, scale = 10.dp, enabled = canSell)
                    }
                }
            } }
        }
        // кнопка подтверждения выбранного действия
        val action = armed.value
        // The border turns gold for any armed state, including IN_PROGRESS, while the button
        // itself is enabled only for BUY or SELL.
        ExpPanel(Modifier.fillMaxWidth().height(56.dp),
            borderColor = if (action != null) gameGold else null, scale = 12.dp) {
            // After the request is sent the state becomes IN_PROGRESS, which disables this button
            // until the next snapshot's receivedAt clears it.
            TimberButton("↶ СДАТЬ АРМАТУРУ", gameGold, onClick = {
                when (action) {
                    ExchangeAction.BUY -> gameRequest("mg.exchange.buyAll") { addProperty("spentMirrors", buyText.value.toIntOrNull() ?: 0) }
                    // The amount is read from the text again at click time, so it matches what the
                    // enabled check last saw.
                    ExchangeAction.SELL -> gameRequest("mg.exchange.sellAll") { addProperty("amount", sellText.value.toIntOrNull() ?: 0) }
                    else -> {
                    }
                }
                armed.value = ExchangeAction.IN_PROGRESS
            }, modifier = Modifier.fillMaxSize(),
                enabled = action != null && action != ExchangeAction.IN_PROGRESS &&
                    (action != ExchangeAction.SELL || canSell),
                scale = 12.dp)
        }
    }
}

/** What the confirm bar will send: nothing armed (null), buy, sell, or a request already sent. */
private enum class ExchangeAction { BUY, SELL, IN_PROGRESS }

/** Text colours of the exchange page: the arcade-coin accent and the light and dim text on the dark panels. */
private val arcadaColor = gameAccent
private val labOnDark = gameInk
private val labOnDarkDim = gameInkDim

/** Groups the digits by thousands with spaces, e.g. 1500 as "1 500". */
private fun fmtCoins(value: Long): String = "%,d".format(Locale.ROOT, value).replace(',', ' ')

private fun fmtArcadas(value: Int): String = fmtCoins(value.toLong())

@Composable
private fun PanelTitle(text: String, color: Color) {
    Text(text, color = color, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
}

/** A card button in the accent colour; scale is its corner radius. A disabled one does not react. */
@Composable
private fun TimberButton(text: String, color: Color, onClick: () -> Unit, scale: Dp, modifier: Modifier = Modifier, enabled: Boolean = true) {
    ExpCard(modifier.defaultMinSize(120.dp, 36.dp), color, enabled, onClick = onClick, rounding = scale) {
        Text(text, Modifier.align(Alignment.Center), color = if (enabled) color else labOnDarkDim, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/** The amount to sell, typed as digits into text; the label shows the range the sell button accepts. */
@Composable
private fun RowScope.RouletteDrumPicker(min: Int, max: Int, text: MutableState<String>) {
    OutlinedTextField(text.value, { v -> text.value = v.filter { it.isDigit() }.take(9) }, Modifier.weight(1f),
        singleLine = true, label = { Text("$min–$max") },
        textStyle = LocalTextStyle.current.copy(fontSize = 12.sp),
        colors = TextFieldDefaults.outlinedTextFieldColors(textColor = labOnDark, focusedBorderColor = rouletteRed,
            unfocusedLabelColor = labOnDarkDim, focusedLabelColor = rouletteRed))
}
