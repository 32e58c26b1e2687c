/*
 * Lays out a bingo board as a grid of fixed-size cells, with a completion badge beside each row
 * and under each column, and line strikes drawn over the cells. Cells are read from a flat
 * row-major list at index row * cols + column. Indices past the end of that list show as blank
 * spacers, so the grid keeps its shape. Clicking a cell asks the navigator to show that cell's
 * detail page.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Badges reuse the cell size along one side, which keeps each badge lined up with its row or
 * column.
 */
private val CellWidth = 250.dp
private val CellHeight = 187.5.dp // 4:3
private val CellGap = 2.dp
private val BadgeSize = 20.dp

/**
 * The bingo grid. Each row has a badge on the left with its count of completed cells,
 * each column has one below the grid; completed lines are struck through the cells.
 * Clicking a cell opens its detail page.
 */
@Composable
private fun Board(nav: HuntsNav, board: BingoBoard) {
    Row(horizontalArrangement = Arrangement.spacedBy(CellGap)) {
        Column(verticalArrangement = Arrangement.spacedBy(CellGap)) {
            for (row in 0 until board.rows) {
                // Indices past the end of the list count as not completed; for example, with 3
                // columns, row 1 checks indices 3, 4 and 5. The badge's done state comes from
                // rowDone, not from this count.
                val cells = (0 until board.cols).count { board.cells.getOrNull(row * board.cols + it)?.completed == true }
                LineBadge(cells.toString(), board.rowDone(row), Modifier.width(BadgeSize).height(CellHeight))
            }
            // keeps the row badges level with the grid above the column badges
            Spacer(Modifier.height(BadgeSize))
        }
        Column(verticalArrangement = Arrangement.spacedBy(CellGap)) {
            // The Box stacks its children, so LineStrikes, placed last, paints on top of the cell
            // grid.
            Box {
                Column(verticalArrangement = Arrangement.spacedBy(CellGap)) {
                    for (row in 0 until board.rows) {
                        Row(horizontalArrangement = Arrangement.spacedBy(CellGap)) {
                            for (column in 0 until board.cols) {
                                val index = row * board.cols + column
                                val cell = board.cells.getOrNull(index)
                                if (cell == null) {
                                    Spacer(Modifier.width(CellWidth).height(CellHeight))
                                } else {
                                    // The click lambda is remembered with nav, board and cell as
                                    // keys, so it is rebuilt only when one of them changes.
                                    BingoCell(
                                        cell,
                                        board.inCompletedLine(index),
                                        Modifier.width(CellWidth).height(CellHeight),
                                        remember(nav, board, cell) { { nav.show { cellDetail(nav, board, cell) } } },
                                    )
                                }
                            }
                        }
                    }
                }
                LineStrikes(board)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(CellGap)) {
                for (column in 0 until board.cols) {
                    // Steps through the list by the column count; for example, column 2 of a 3×3
                    // board checks indices 2, 5 and 8.
                    val cells = (0 until board.rows).count { board.cells.getOrNull(it * board.cols + column)?.completed == true }
                    LineBadge(cells.toString(), board.columnDone(column), Modifier.width(CellWidth).height(BadgeSize))
                }
            }
        }
    }
}
