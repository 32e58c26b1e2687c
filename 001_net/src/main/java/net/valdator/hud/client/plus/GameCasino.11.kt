/*
 * Renders the inside of one roulette colour card from a RouletteColorInfo entry, drawn inside the
 * caller's Box. A tinted backdrop fills the box first, and a padded column is laid over it. The
 * column holds a header with the colour name and an optional own-bet pill, a row of factor,
 * player-count and bank pills, up to four bettor rows, and a count of the players not listed.
 * Selection and ownership come from the caller as flags and only change the tint and the header
 * pill.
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
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeStyle

// Card content for one roulette colour: its name, the bet totals and the first bettors.
@Composable
private fun BoxScope.RouletteColorPanelContent(
    color: Color,
    selected: Boolean,
    entry: RouletteColorInfo,
    mine: Boolean,
) {
    // Tinted backdrop, stronger when this colour is selected.
    Box(Modifier.fillMaxSize().background(color.copy(alpha = if (selected) 0.22f else 0.1f)))
    // Declared after the backdrop so it draws on top; both fill the box, so the tint spans the
    // whole card.
    Column(
        Modifier.fillMaxSize().padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name all width left over, which pushes the optional pill to the
            // right edge.
            Text(
                colorName(entry.color), Modifier.weight(1f), color = color, fontSize = 15.sp,
                fontWeight = FontWeight.Bold, maxLines = 1,
            )
            if (mine) {
                Pill("\u0412\u0430\u0448\u0430 \u0441\u0442\u0430\u0432\u043a\u0430", color, icon = "check")
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Factor and bank are shown by plain string conversion, so no grouping or rounding is
            // applied.
            Pill("\u00d7" + entry.factor, gameGold)
            Pill("${entry.players} \u0438\u0433\u0440.", CubeStyle.muted, icon = "users")
            Pill(entry.bank.toString(), gameGold, icon = "money")
        }
        // At most four bettors are listed; the rest are only counted.
        for (who in entry.list.take(4)) {
            Row(Modifier.fillMaxWidth()) {
                // The name takes the spare width and is cut with an ellipsis, so the amount on the
                // right stays visible.
                Text(
                    who.name, Modifier.weight(1f),
                    color = if (who.won) hintGreen else CubeStyle.text, fontSize = 9.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
                // A winner shows the payout with a plus sign (payout 150 gives "+150"); anyone
                // else shows their stake.
                Text(
                    if (who.won) "+" + who.payout else who.stake.toString(),
                    color = if (who.won) hintGreen else CubeStyle.muted, fontSize = 9.sp, maxLines = 1,
                )
            }
        }
        // The remainder comes from entry.players rather than the list size; with 7 players the
        // text ends in 3.
        if (entry.players > 4) {
            Text(
                "\u0438 \u0435\u0449\u0451 " + (entry.players - 4),
                color = CubeStyle.muted, fontSize = 9.sp,
            )
        }
    }
}
