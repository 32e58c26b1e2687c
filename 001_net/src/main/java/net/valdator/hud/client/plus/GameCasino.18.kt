/*
 * Renders the confirmation strip of an exchange box. With no pending action it shows a prompt;
 * otherwise it shows the action's text with confirm and cancel buttons. The caller owns the armed
 * action and the buy and sell input states. Confirming sends one game request chosen from the
 * action and then clears all three states, while cancelling clears only the armed action.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

@Composable
private fun BoxScope.ExchangeBoxContent(
    action: ExchangeAction?,
    armed: MutableState<ExchangeAction?>,
    buyText: MutableState<String>,
    sellText: MutableState<String>,
) {
    Row(
        Modifier.fillMaxSize().padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null action means nothing is armed, so only the prompt asking the player to pick buy
        // or sell and then confirm is shown, and it takes the row's spare width.
        if (action == null) {
            Text(
                "Выберите покупку или продажу, затем подтвердите её",
                color = CubeStyle.muted,
                fontSize = 11.sp,
                modifier = Modifier.weight(1f),
            )
        } else {
            CubeIcon("check", gameGold, size = 18.dp)
            Text(
                action.text,
                color = CubeStyle.text,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                modifier = Modifier.weight(1f),
            )
            ExpButton(
                "Подтвердить",
                modifier = Modifier.width(170.dp),
                icon = "check",
                accent = gameGold,
                height = 36.dp,
            ) {
                // The case check comes first and sends no amount; otherwise action.buy picks the
                // buy or sell request, and both carry action.amount.
                if (action.isCase()) gameRequest("mg.exchange.case")
                else if (action.buy) gameRequest("mg.exchange.buy") { addProperty("amount", action.amount) }
                else gameRequest("mg.exchange.sell") { addProperty("amount", action.amount) }
                // Clearing all three states after sending returns the box to the prompt and
                // empties both entry fields for the next exchange.
                armed.value = null
                buyText.value = ""
                sellText.value = ""
            }
            // Cancel only disarms the action, so the typed buy and sell amounts stay in place.
            ExpButton(
                "Отмена",
                modifier = Modifier.width(120.dp),
                icon = "close",
                ghost = true,
                height = 36.dp,
            ) { armed.value = null }
        }
    }
}
