/*
 * Renders the bingo raid screen from a RemoteHudState as a header card with grid size, target and
 * bonus status, then the board of cells, then a progress strip beneath it. BingoPage counts the
 * cleared cells and the finished rows plus columns once, and passes those numbers to ProgressStrip
 * so both parts show the same figures. Cell presses are not handled here: the onSell callback goes
 * straight to BingoGrid.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.min
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.Ring
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.ui.CubeStyle

/**
 * Страница бинго: шапка с параметрами, доска ячеек и под ней прогресс-полоса.
 * Бинго = вся строка/столбец закрыты; всё поле = fullClaimed → главный приз.
 */
@Composable
fun BingoPage(
    state: RemoteHudState,
    onSell: (String) -> Unit,
) {
    // When the server has sent no board, a default BingoBoard is used so the page still renders.
    // The emptiness check further down decides whether the grid appears.
    val board = state.bingo ?: BingoBoard()
    val cells = board.cells

    val done = cells.count { it.cleared }
    val total = cells.size
    // A line is a finished row or a finished column, each counted separately. A 5×5 board
    // therefore has lineTotal 10, and a cell that completes both a row and a column adds two
    // lines. Diagonals are never counted.
    val lines = (0 until board.rows).count { board.rowDone(it) } +
        (0 until board.cols).count { board.columnDone(it) }
    val lineTotal = board.rows + board.cols

    Column(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // ── Шапка рейда + параметры ──
        GlowCard(accent = bingoAccent.copy(alpha = 0.45f), background = CubeStyle.panel) {
            GridPattern(accent = bingoAccent, tile = 24.dp, alpha = 0.05f)
            Column(Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    CodeSticker(text = "БИНГО\nАКТИВНО", color = bingoAccent, modifier = Modifier.width(96.dp))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text("Рейд бинго представлен доской.", color = CubeStyle.text,
                            fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text("Закрывай клетки продажами, фармом, попаданием или парой — кнопку клетки нажимать когда она шариком подсвечена.",
                            color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 16.sp)
                    }
                }
                Spacer(Modifier.height(10.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    BingoKv(k = "СЕТКА", v = "${board.rows}×${board.cols}", c = bingoAccent, grow = false)
                    BingoKv(k = "ЦЕЛЬ", v = "${board.target}", c = bingoAccent, grow = false)
                    // The bonus value reads as taken once fullClaimed is set. Until then it names
                    // the whole-field goal.
                    BingoKv(k = "БОНУС", v = if (board.fullClaimed) "ВЗЯТ" else "ВСЁ ПОЛЕ", c = bingoAccent, grow = false)
                }
            }
        }

        // ── Доска ──
        if (total > 0 && board.rows > 0 && board.cols > 0) {
            BoxWithConstraints {
                // The available width is capped at 520 dp. Then 4 dp of padding and 3 dp for each
                // gap between columns are taken off before the rest is split evenly. For example,
                // a maxWidth of 400 with 5 columns gives (400 − 4 − 12) / 5 = 76.8 dp per cell,
                // and at 600 dp the cap gives (520 − 4 − 12) / 5 = 100.8 dp.
                val cellSize = (min(maxWidth.value, 520f) - 4f - (board.cols - 1) * 3f) / board.cols
                BingoGrid(board = board, accent = bingoAccent, cellSizeDp = cellSize, onSell = onSell)
            }
        } else {
            Text("Доска ещё не пришла с сервера.", color = CubeStyle.muted, fontSize = 12.sp)
        }

        // ── Прогресс-полоса (ниже сетки) ──
        ProgressStrip(board, done, total, lines, lineTotal)
    }
}
