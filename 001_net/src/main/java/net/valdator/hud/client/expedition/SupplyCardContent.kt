/*
 * Draws one supply offer as card content: a tinted icon tile, then a column holding the item name,
 * a label and a bottom-aligned price. The class is itself a composable BoxScope lambda, so it fits
 * wherever card content is expected; its color tints both the tile and the label.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

private class SupplyCardContent(
    private val color: Color,
    private val supply: ExpSupply,
) : @Composable BoxScope.() -> Unit {
    @Composable
    override fun invoke(expCard: BoxScope) {
        Row(
            modifier = Modifier.fillMaxSize().padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .background(color.copy(alpha = 0.12f), RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The id prefixes the item with "shop-". A 38dp size centered in the 52dp tile
                // leaves 7dp of tint on each side.
                NativeItem("shop-" + supply.item, supply.item, 38.dp, "shop")
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the column all the width left after the 52dp tile and the 10dp
            // spacer, so long names ellipsize instead of overflowing the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(itemName(supply.item), color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis)
                Text(supplyLabel(supply), color = color, fontSize = 9.sp, maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis)
                // This weighted spacer takes the column's spare height, which pushes the price to
                // the bottom while the name and label stay at the top.
                Spacer(Modifier.weight(1f))
                Text(supply.priceText, color = expGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
