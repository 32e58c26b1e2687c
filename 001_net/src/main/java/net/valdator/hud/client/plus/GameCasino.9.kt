/*
 * Renders the roulette bet panel. On the left is a stake picker bound to the shared stake and
 * color states. On the right is a column showing the player's current bet or round result, with
 * buttons to place or change the bet and to cancel it. Both buttons send named requests through
 * gameRequest, and every control is gated by the betting flag.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.ui.CubeStyle

// Roulette panel body: stake picker on the left, bet status and bet/cancel buttons on the right.
@Composable
private fun roulettePageExpPanel(
    info: RouletteInfo, betting: Boolean,
    stake: MutableState<Long>,
    color: MutableState<String>,
    expPanel: BoxScope,
) {
    Row(
        Modifier.fillMaxSize().padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // ---- slevo: stake ----
        Box(Modifier.weight(1.5f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            val sel = selectedStake(stake)
            // remember keeps one callback instance across recompositions; it captures the
            // MutableState itself rather than its current value, so later changes are still seen.
            val onStake = remember { { v: Long -> onStakeChanged(stake, v) } }
            StakePicker(sel, info.min, info.max, info.balance, colorOf(selectedColor(color)), betting, onChange = onStake)
        }

        // ---- vpravo: status + action ----
        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The win or loss message appears only in the "RESULT" phase and only if the player
            // actually bet (meColor non-empty); otherwise the line shows the current bet or that
            // there is none.
            if (info.phase == "RESULT" && info.meColor.isNotEmpty()) {
                Text(if (info.meWon) "Вы выиграли ${info.mePayout} монет!" else "Ставка не сыграла",
                    color = if (info.meWon) hintGreen else hintRed, fontSize = 13.sp,
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            } else {
                Text(if (info.meColor.isEmpty()) "Ставки нет"
                     else "Ваша ставка: ${info.meStake} на «${colorName(info.meColor)}»",
                    color = CubeStyle.muted, fontSize = 10.sp, textAlign = TextAlign.Center, maxLines = 2)
            }
            // The weighted spacer takes the leftover height, pushing both buttons to the bottom of
            // the column.
            Spacer(Modifier.weight(1f))
            // With no bet placed, the label previews the selected stake and color name; once
            // meColor is set, the same button becomes a change action.
            val label = when {
                info.meColor.isEmpty() -> "Поставить ${selectedStake(stake)} на «${colorName(selectedColor(color))}»"
                else -> "Изменить ставку"
            }
            // Built once; the stake and color are read from their states inside onBetRequest when
            // clicked, not when remembered.
            val onMakeBet = remember {
                { gameRequest("mg.roulette.bet") { onBetRequest(color, stake, this) } }
            }
            // A selected stake of 0 disables the button even while betting, and its background
            // follows the selected color.
            ExpButton(label, Modifier.fillMaxWidth(), "check",
                enabled = betting && selectedStake(stake) > 0, minHeight = 36.dp,
                bgColor = colorOf(selectedColor(color)), onClick = onMakeBet)
            val onCancel = remember { { gameRequest("mg.roulette.cancel") } }
            // Cancelling is possible only while betting and only when a bet exists.
            ExpButton("Отменить ставку", Modifier.fillMaxWidth(), "close", destructive = true,
                enabled = betting && info.meColor.isNotEmpty(), minHeight = 28.dp, onClick = onCancel)
        }
    }
}
