/*
 * Renders the Voltorb mini-game side panel from a VoltorbInfo snapshot and sends the cash-out
 * request when its bottom button is pressed. The duel flag switches three parts together: an
 * opponent pill, the right-hand figure (opponent progress instead of balance) and the bottom
 * button (surrender instead of cash-out). The caller owns the memo state. The panel only reads
 * memo and reports the flipped value through setMemo, so the card changes only after the caller
 * recomposes with the new value.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

// Side panel content: level and mode pills, coins at stake, progress figures,
// the memo card and the cash-out or surrender button.
@Composable
private fun voltorbSidePanelContent(info: VoltorbInfo, memo: Boolean, setMemo: (Boolean) -> Unit, expPanel: BoxScope) {
    // fillMaxSize gives the Column a bounded height, so the weighted Spacer near the end can take
    // all leftover space and pin the action button to the bottom edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Pills run left to right with 6 dp gaps. The level pill is always shown, while the duel
        // and event pills appear only when their flags are set, and both can appear together.
        Row(
            Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            net.valdator.hud.client.expedition.Pill("Уровень " + info.level, gameAccent, icon = "star")
            if (info.duel) {
                Pill("Дуэль: " + info.opponent, gameGold, icon = "users")
            }
            if (info.event) {
                Pill("Событие", gameGold, icon = "star")
            }
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Монеты на кону", color = CubeStyle.muted, fontSize = CubeType.caption)
            Text(
                text = info.coins.toString(),
                color = gameGold,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        // Each half gets weight 1f, so the two figures split the row width evenly whichever second
        // figure is chosen.
        Row(
            Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text("Открыто", color = CubeStyle.muted, fontSize = CubeType.caption)
                Text(text = info.flipped.toString(), color = CubeStyle.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            if (info.duel) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // This label is long for half a row, so it may wrap to a second line and push
                    // its value down.
                    Text("Множителей у соперника", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 2)
                    Text(
                        text = info.opponentProgress.toString(),
                        color = Color(0xFFFF7ACB),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            } else {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("Баланс", color = CubeStyle.muted, fontSize = CubeType.caption)
                    Text(
                        text = info.balance.toString(),
                        color = CubeStyle.text,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
        // isNotBlank hides the pill for an empty stake and for a whitespace-only one.
        if (info.stake.isNotBlank()) {
            Pill("Ставка " + info.stake, gameGold, icon = "money")
        }

        // A tap passes the negated memo to setMemo. If memo is false, a tap requests true, and
        // after recomposition the card renders compact and its content is drawn with memo true.
        ExpCard(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp),
            color = Color(0xFFB58CFF),
            compact = memo,
            radius = 10.dp,
            onClick = { setMemo(!memo) },
        ) {
            voltorbSideCardContent(memo, this)
        }

        // Fixed help text that is cut with an ellipsis after five lines on narrow panels.
        Text(
            "Числа у строк и столбцов — сумма множителей и количество Voltorb. Откройте все карточки ×2 и ×3, не наткнувшись на Voltorb.",
            color = CubeStyle.muted,
            fontSize = 9.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 5,
        )
        Spacer(Modifier.weight(1f))
        // Both branches send the same "mg.voltorb.cash" request. They differ only in label, icon,
        // colour and whether the button can be disabled.
        if (info.duel) {
            ExpButton(
                "Сдаться",
                Modifier
                    .fillMaxWidth(),
                icon = "close",
                danger = true,
                height = 38.dp,
                onClick = { gameRequest("mg.voltorb.cash") },
            )
        } else {
            // The button is disabled at zero coins, so a solo player cannot cash out nothing. With
            // 120 coins the label reads "Забрать 120 монет". The surrender button has no such
            // guard and is always enabled.
            ExpButton(
                "Забрать " + info.coins + " монет",
                Modifier
                    .fillMaxWidth(),
                icon = "money",
                enabled = info.coins > 0,
                height = 38.dp,
                accent = gameGold,
                onClick = { gameRequest("mg.voltorb.cash") },
            )
        }
    }
}
