/*
 * Renders the bingo hunt page from the board held in HuntStateStore. The page shows a header with
 * a flame and a fill count, an animated strike overlay across completed rows and columns, the cell
 * grid, and a modal for the chosen cell. BingoPage keeps the selected cell in remembered state and
 * shows CellModal whenever that state is non-null. LineStrikes restarts its stroke animation when
 * the done count or the board shape changes. It computes strike positions from the same cell
 * width, height and gap that size its canvas.
 */
package net.valdator.hud.client.hunts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Strike centres are computed from these sizes in pixels, so they must match the grid's real cell
 * sizes for the lines to cross the cell centres.
 */
private val CellWidth: Dp = 76.dp
private val CellHeight: Dp = 92.dp
private val CellGap: Dp = 10.dp

@Composable
fun BingoPage(nav: HuntsNav) {
    val board = HuntStateStore.state.board
    // Set only by taps on cells that are not done, so a finished cell never opens the modal.
    var selectedCell by remember { mutableStateOf<HuntTarget?>(null) }

    // While no board is loaded, only a placeholder card is shown and the rest of the page is
    // skipped.
    if (board == null) {
        GaugeCard {
            Text("Chota is reading your wish-list…", style = WishfulBody(), color = WishfulFgSoft)
        }
        return
    }

    PageColumn {
        SectionHead(title = "${board.rows}×${board.cols} Bingo board")
        Row(verticalAlignment = Alignment.CenterVertically) {
            FlameFlicker(size = 24.dp, active = board.hasBingo)
            Spacer(Modifier.width(10.dp))
            Text(
                "${board.filled} / ${board.total} filled",
                style = WishfulTitle(18.sp), color = WishfulAmber,
            )
            Spacer(Modifier.width(14.dp))
            // The weight lets the track take whatever row width is left after the flame and the
            // count text.
            ProgressTrack(board.progress, Modifier.weight(1f))
        }
        // The strikes come after the grid in one box, so they are drawn over its cells.
        Box(contentAlignment = Alignment.Center) {
            BoardGrid(
                board = board,
                onCellClick = { t -> if (!t.done) selectedCell = t },
            )
            LineStrikes(board)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            "Tap a task to see the full hint. Followed lines of three carry a strike across the board.",
            style = WishfulMeta(), color = WishfulFgMuted,
        )
        Spacer(Modifier.height(16.dp))
    }

    // Drawn after the column so the modal sits above the page content.
    selectedCell?.let { cell ->
        CellModal(nav = nav, board = board, cell = cell)
    }
}

@Composable
private fun LineStrikes(board: BingoBoard) {
    // Remembered so the animated value survives recomposition and is reset only by the effect
    // below.
    val progress = remember { Animatable(0f) }
    // A newly completed cell or a resized board snaps the strikes back to zero and redraws them
    // over 1600 ms.
    LaunchedEffect(board.doneCount, board.rows, board.cols) {
        progress.snapTo(0f)
        progress.animateTo(1f, tween(1600))
    }

    val showRows = (0 until board.rows).any { board.rowDone(it) }
    val showCols = (0 until board.cols).any { board.columnDone(it) }
    // With no finished row or column, nothing is laid out, not even the empty box.
    if (!showRows && !showCols) return

    val cellW = 76.dp; val cellH = 92.dp; val gap = 10.dp
    // For example, 3 columns give 76·3 + 10·2 = 248 dp.
    val gridW = cellW * board.cols + gap * (board.cols - 1)
    val gridH = cellH * board.rows + gap * (board.rows - 1)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(gridH + 14.dp * 2)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.width(gridW).height(gridH)) {
            val cwPx = CellWidth.toPx(); val chPx = CellHeight.toPx(); val gPx = CellGap.toPx()

            // Draws the strike from `from` towards `to`, only as far as the animation has progressed.
            fun drawStrike(from: Offset, to: Offset) {
                // At zero nothing is drawn, so no round-capped dots appear at the start points
                // before the animation runs.
                if (progress.value <= 0f) return
                // Linear interpolation: at progress 0.5 the end point sits halfway between from
                // and to.
                val to2 = Offset(
                    from.x + (to.x - from.x) * progress.value,
                    from.y + (to.y - from.y) * progress.value
                )
                // A wide, faint stroke under the narrow, bright one gives the strike a glow.
                drawLine(
                    Color(0xFFFFC34A).copy(alpha = 0.22f),
                    from, to2, strokeWidth = 16f, cap = StrokeCap.Round
                )
                drawLine(
                    Color(0xFFFFDD8A).copy(alpha = 0.95f),
                    from, to2, strokeWidth = 5f, cap = StrokeCap.Round
                )
            }

            for (r in 0 until board.rows) {
                if (board.rowDone(r)) {
                    // The row centre is r·(height+gap) + height/2, so row 1 sits at 102 + 46 = 148
                    // dp, converted to px.
                    val y = r * (chPx + gPx) + chPx / 2f
                    // The strike overshoots the canvas by 4 px at each end and slopes 5 px
                    // downward across its width.
                    drawStrike(Offset(-4f, y - 2f), Offset(size.width + 4f, y + 3f))
                }
            }
            for (c in 0 until board.cols) {
                if (board.columnDone(c)) {
                    // The column centre is c·(width+gap) + width/2, so column 2 sits at 172 + 38 =
                    // 210 dp.
                    val x = c * (cwPx + gPx) + cwPx / 2f
                    drawStrike(Offset(x - 2f, -4f), Offset(x + 3f, size.height + 4f))
                }
            }
        }
    }
}
