/*
 * Draws a 5×5 Voltorb board, centered and sized to fit the constraints, with a hint tile ending
 * each row and a last row of column hints. Cells come from a flat row-major list, and hints come
 * in pairs per line from rows and cols.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.comparisons.minOf

/**
 * Indexed by line number 0..4, so it needs five entries and must be assigned before the board is
 * composed.
 */
private lateinit var lineColors: List<Color>

@Composable
private fun BoxWithConstraintsScope.voltorbBoard(info: VoltorbInfo, memoDelegate: MutableState<Boolean>) {
    // Example: 400×500dp gives min(60, 76.7), so cells are 60dp.
    val gap = 8.dp
    // 5 cells plus one hint column/row per axis, separated by 5 gaps
    val cell = minOf(
        (maxWidth - gap * 5) / 6,
        (maxHeight - gap * 5) / 6
    )

    Column(
        Modifier.align(Alignment.Center),
        verticalArrangement = Arrangement.spacedBy(gap)
    ) {
        for (r in 0..4) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top
            ) {
                for (c in 0..4) {
                    // For example, r=2 and c=3 give index 13.
                    val i = r * 5 + c
                    val it = info.cells.getOrNull(i)
                    // A missing cell leaves a same-sized blank, so the grid keeps its shape.
                    if (it == null)
                        Spacer(Modifier.size(cell))
                    else
                        VoltorbCellView(i, it, info.finished, memoDelegate.value, cell)
                }

                // Line r reads the pair at 2r and 2r+1, defaulting to 0.
                HintTile(
                    lineColors[r],
                    info.rows.getOrElse(r * 2) { 0 },
                    info.rows.getOrElse(r * 2 + 1) { 0 },
                    cell
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top
        ) {
            for (c in 0..4) {
                HintTile(
                    lineColors[c],
                    info.cols.getOrElse(c * 2) { 0 },
                    info.cols.getOrElse(c * 2 + 1) { 0 },
                    cell
                )
            }

            // Fills the corner so the column hints line up under the cells.
            Spacer(Modifier.size(cell))
        }
    }
}
