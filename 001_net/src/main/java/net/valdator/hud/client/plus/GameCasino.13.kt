/*
 * Renders the rocket game's betting panel from a RocketInfo snapshot plus a stake state shared by
 * the picker and the bet button; every button sends a named request through gameRequest instead of
 * changing the shown state itself.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale
import kotlin.math.floor

import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.ui.CubeStyle

// Betting panel of the rocket game: a stake picker beside a column of stake, cash-out, bet and cancel
// controls, chosen by whether a round is flying and what the player has staked or cashed out.
@Composable
private fun BoxScope.rocketBettingPanel(
    info: RocketInfo, betting: Boolean, stake: MutableState<Long>, curve: Double, flying: Boolean
) {
    // Weights 1.5 to 1.0 give the picker three fifths of the width left after the 14dp gap.
    Row(Modifier.fillMaxSize().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        Box(Modifier.weight(1.5f).fillMaxHeight()) {
            // The picker writes its choice into the shared stake, which the bet request at the
            // bottom reads.
            StakePicker(stake.value, info.min, info.max, info.balance, gameAccent, betting) { stake.value = it }
        }
        Column(Modifier.weight(1.0f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when {
                // This branch must come before the meCashed check, so cash-out shows only while
                // flying, staked and not yet cashed.
                flying && info.meStake > 0 && !info.meCashed -> {
                    // The label is floor(stake × curve); for example, a stake of 150 at curve 1.37
                    // gives 205.5, shown as 205.
                    val wins = floor(info.meStake * curve).toLong()
                    ExpButton("Забрать $wins монет", Modifier.fillMaxWidth().weight(1f), "money", height = 40.dp, tone = hintGreen) {
                        gameRequest("mg.rocket.cashout")
                    }
                }
                // Once cashed, this text shows whether or not the round still flies.
                info.meCashed -> Text("Вы забрали ${info.mePayout} монет на ${"%.2f".format(Locale.ROOT, info.meMultiplier)}×",
                    color = hintGreen, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
                else -> {
                    Text(
                        when {
                            // An existing stake wins over the flying state when picking the status
                            // text.
                            info.meStake > 0 -> "Ваша ставка: ${info.meStake}"
                            flying -> "Вы наблюдаете за раундом"
                            else -> "Ставки нет"
                        },
                        color = CubeStyle.muted, fontSize = 10.sp, textAlign = TextAlign.Center
                    )
                    // The weighted spacer pushes both buttons to the bottom of the column.
                    Spacer(Modifier.weight(1f))
                    ExpButton(
                        if (info.meStake > 0) "Изменить ставку" else "Поставить ${stake.value}",
                        Modifier.fillMaxWidth(), "check", enabled = betting && stake.value > 0, height = 36.dp, tone = gameAccent
                    ) {
                        // Placing and changing a stake send the same action, carrying the picker's
                        // current value.
                        gameRequest("mg.rocket.bet") { addProperty("stake", stake.value) }
                    }
                    // Cancelling needs both an open betting phase and a stake already placed.
                    ExpButton("Отменить ставку", Modifier.fillMaxWidth(), "close", outlined = true, enabled = betting && info.meStake > 0, height = 28.dp) {
                        gameRequest("mg.rocket.cancel")
                    }
                }
            }
        }
    }
}
