/*
 * Renders a pick board inside a size-constrained box, deriving each cell's size from the box's
 * maximum width and height minus fixed 8dp gaps, then placing the cards in row-major order.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lays out the pick board as a grid of rows x cols cells; empty slots become spacers.
@Composable
private fun BoxWithConstraintsScope.pickBoardContent(cols: Int, rows: Int, info: PickInfo) {
    val sep = 8.dp
    // Gaps occur only between columns, so there are cols - 1 of them; with a 400dp width and 3
    // columns, each cell is (400 - 16) / 3 = 128dp.
    val cellW = (maxWidth - sep * (cols - 1)) / cols
    val cellH = (maxHeight - sep * (rows - 1)) / rows
    // largest square side that fits in every cell
    val side = minOf(cellW, cellH)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(sep),
    ) {
        for (r in 0 until rows) {
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(sep),
            ) {
                for (c in 0 until cols) {
                    // Row-major order: with cols = 3, r = 1 and c = 2 give index 5.
                    val index = r * cols + c
                    // With fewer cards than cells, the trailing cells stay empty, and cards past
                    // rows * cols are never shown.
                    val card = info.cards.getOrNull(index)
                    if (card == null) {
                        // An equally weighted spacer keeps the filled columns at the same width as
                        // in full rows.
                        Spacer(Modifier.weight(1f))
                    } else {
                        PickCardView(
                            index = index,
                            card = card,
                            side = side,
                            finished = info.finished,
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                        )
                    }
                }
            }
        }
    }
}
