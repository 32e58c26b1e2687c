/*
 * Supplies the global hunts grid's item content: each index draws its hunt as a full-width,
 * fixed-height card with a remembered turn-in callback.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class HuntGridCell(
    private val items: List<HuntTarget>,
    private val cardHeight: Dp,
    private val cols: Int,
    private val global: GlobalHunts,
    private val nav: HuntsNav,
) {
    /**
     * Cards are compact only with at least four columns and heights under 170.dp, for example 4
     * columns at 160.dp.
     */
    val content: @Composable LazyGridItemScope.(Int) -> Unit = { index ->
        val t = items[index]
        // Dense layout: many columns with short cards.
        val compact = cols >= 4 && cardHeight < 170.dp
        val onTurnIn = remember(t, global, nav) {
            // Remembered on hunt, board and nav, so recomposition reuses one callback until one of
            // them changes.
            HuntTurnInAction(t, global, nav)
        }
        HuntCard(
            t,
            "global",
            Modifier
                .fillMaxWidth()
                .height(cardHeight),
            "hunt-grid",
            "g${t.index}",
            compact,
            onTurnIn,
        )
    }
}
