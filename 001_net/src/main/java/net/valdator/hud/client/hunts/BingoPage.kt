/*
 * Renders the bingo tab of the hunts screen from the shared HuntsClientState.bingo board. It shows
 * one of three states: a waiting placeholder while no board exists, a centered lock notice when
 * the board is disabled, or the full layout. The full layout is a fixed-width column holding the
 * board grid and a progress strip, with a sidebar beside it. The navigator and the board are
 * passed down to the children.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

private val Good = Color(0xFF63E6BE)

/**
 * The cell, gap and badge sizes here feed the grid-width sum in BingoPage, so changing one changes
 * the left column's width.
 */
private val CellWidth = 90.dp
private val CellHeight = 104.dp
private val CellGap = 6.dp
private val BadgeSize = 24.dp

private val TimeFormat: DateTimeFormatter =
    DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())

@Composable
fun BingoPage(nav: HuntsNav) {
    val board = HuntsClientState.bingo ?: run {
        Waiting("Раскладываем поле бинго…")
        return
    }

    // The notice replaces the whole page, so no board field other than enabled is read in this
    // state.
    if (!board.enabled) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                CubeIcon("lock", CubeStyle.muted, 28.dp)
                Text(
                    "Бинго сейчас недоступно",
                    color = CubeStyle.text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "Оно отключено на сервере или у вас нет доступа",
                    color = CubeStyle.muted,
                    fontSize = 10.sp,
                )
            }
        }
        return
    }

    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The column is sized so the grid fits exactly. For example, 5 columns gives 5×90 + 4×6 +
        // 24 + 6 = 504 dp.
        val gridW = CellWidth * board.cols + CellGap * (board.cols - 1) + BadgeSize + CellGap // cells with gaps, plus badge and gap
        Column(
            Modifier.width(gridW),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Board(nav, board)
            // The weight lets the strip take the column's leftover height below the board.
            ProgressStrip(board, Modifier.weight(1f))
        }
        // The sidebar gets all the width left after the fixed grid column and the 10 dp spacing.
        Sidebar(nav, board, Modifier.weight(1f))
    }
}
