/*
 * Lays out the casino panel as a two-by-two grid of cards: dice, plinko, roller and exchange. The
 * dice and plinko buttons call actions.playCasino with a game id and the value their CompactButton
 * passes back. The roller and exchange buttons send fixed command strings through
 * actions.sendCommand. The economy state is read once and shared by the three RequireCoins hints.
 * The private ExchangeOffer and AmountField helpers build a centred price card and a digits-only
 * amount field.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

/**
 * The dice card shows this multiplier in its description and in its coin hint, so both read
 * "1.95".
 */
private const val WIN_MULT = 1.95f

@Composable
fun GameCasino(state: GuiState, actions: PlusActions) {
    // Read once, so all three RequireCoins hints in one pass see the same economy snapshot.
    val eco = state.eco
    Column(Modifier.fillMaxSize().padding(4.dp)) {
        // Both rows have weight 1f, so they split the height equally after the 3dp spacer between
        // them.
        Row(Modifier.fillMaxWidth().weight(1f)) {
            // The odds and payout here are display text only; nothing here rolls or pays out, it
            // only sends the "dice" id.
            ExpCard("⚀ DICE", "50/50", "1-50 lose · 51-100 WIN ×$WIN_MULT", CubeStyle.paid,
                Modifier.weight(1f).fillMaxHeight()
            ) {
                Spacer(Modifier.height(4.dp))
                // The `it` given to this callback is forwarded unchanged with the game id.
                CompactButton("ROLL", CubeStyle.gold, net.valdator.hud.client.gui.MouseButton.LEFT) { actions.playCasino("dice", it) }
                RequireCoins("$WIN_MULT×", eco)
            }
            Spacer(Modifier.width(4.dp))
            // The card text describes the game's risk; this code only sends the "plinko" id.
            ExpCard("★ PLINKO", "10 drops", "risk escalates · edge up", CubeStyle.danger,
                Modifier.weight(1f).fillMaxHeight()
            ) {
                Spacer(Modifier.height(4.dp))
                CompactButton("DROP", CubeStyle.gold, net.valdator.hud.client.gui.MouseButton.LEFT) { actions.playCasino("plinko", it) }
                RequireCoins("10×", eco)
            }
        }
        Spacer(Modifier.height(3.dp))
        // Holds the roller card and the exchange card, each taking half the row width.
        Row(Modifier.fillMaxWidth().weight(1f)) {
            ExpCard("1 ROLLER", "Multi-win", "8pts ×2 rolls", CubeStyle.mute,
                Modifier.weight(1f).fillMaxHeight().padding(horizontal = 0.dp).let {
                    it.then(Modifier.weight(1f))
                }
            ) {
                Spacer(Modifier.height(4.dp))
                // The two buttons each have weight 1f, so they split the card width evenly.
                Row(Modifier.fillMaxWidth()) {
                    // Unlike the dice and plinko cards, these callbacks ignore the button value
                    // and send a fixed command string.
                    CompactButton("ROLL", CubeStyle.gold, net.valdator.hud.client.gui.MouseButton.LEFT, Modifier.weight(1f)) { actions.sendCommand("onerolley roll 0") }
                    CompactButton("AUTO", CubeStyle.gold, net.valdator.hud.client.gui.MouseButton.LEFT, Modifier.weight(1f)) { actions.sendCommand("onerolley start 10 0 0") }
                }
            }
            Spacer(Modifier.width(4.dp))
            ExpCard("$ EXCHANGE", "Shop client", "2% fee", CubeStyle.cyan,
                Modifier.weight(1f).fillMaxHeight()
            ) {
                Spacer(Modifier.height(4.dp))
                // The shop opens through a command, not playCasino, so this card has no game id.
                CompactButton("OPEN SHOP", CubeStyle.gold, net.valdator.hud.client.gui.MouseButton.LEFT) { actions.sendCommand("shopclient open") }
                RequireCoins("items", eco)
            }
        }
    }
}

@Composable
private fun ExchangeOffer(
    title: String,
    price: String,
    enabled: Boolean,
    accent: Color,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The enabled flag and onClick go straight to ExpCard; the title is cut to one line and the
    // price may wrap to two.
    ExpCard(accent = accent, enabled = enabled, modifier = modifier, onClick = onClick) {
        Column(
            Modifier.fillMaxSize().padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Spacer(Modifier.height(3.dp))
            Text(
                price,
                color = accent,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
        }
    }
}

@Composable
private fun AmountField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    modifier: Modifier,
    accent: Color
) {
    // The accent colour is used only for the border and label while the field has focus.
    OutlinedTextField(
        value = value,
        // Only digits are accepted, at most five of them
        onValueChange = { onChange(it.filter { c -> c.isDigit() }.take(5)) },
        modifier = modifier,
        label = { Text(label, fontSize = 9.sp) },
        singleLine = true,
        colors = TextFieldDefaults.outlinedTextFieldColors(
            focusedBorderColor = accent,
            focusedLabelColor = accent
        )
    )
}
