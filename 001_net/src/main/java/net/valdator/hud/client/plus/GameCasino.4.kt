/*
 * Draws one roulette color choice as a selectable card with the color's name centered on it.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpCard

@Composable
private fun RouletteColorPanel(
    entry: RouletteColorInfo,
    selected: Boolean,
    mine: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    onSelect: () -> Unit,
) {
    // The color is resolved once and shared by the card and its label, so both always match.
    val color = colorOf(entry.color)
    ExpCard(modifier, color, enabled, selected, 12.dp, onSelect) {
        RouletteColorPanelContent(color, selected, entry, mine)
    }
}

// Card content drawn inside the ExpCard box.
@Composable
private fun BoxScope.RouletteColorPanelContent(
    color: Color,
    selected: Boolean,
    entry: RouletteColorInfo,
    mine: Boolean,
) {
    // The label turns white when the panel is selected or mine, and otherwise uses the entry's own
    // color; an unselected entry that isn't mine shows its name in that color.
    Text(
        text = entry.color,
        modifier = Modifier.align(Alignment.Center),
        color = if (selected || mine) Color.White else color,
    )
}
