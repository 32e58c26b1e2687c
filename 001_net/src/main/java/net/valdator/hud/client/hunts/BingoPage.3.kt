/*
 * Compose pieces for a bingo board: a badge that shows either a count or a check, a tile, and a
 * progress footer. BingoCell picks a green or target colour, uses gold for the edge when the tile
 * sits on a finished line, and passes the unchanged accent to BingoCellContent inside an ExpCard.
 * ProgressStrip counts completed cells and finished lines, then hands the counts to
 * ProgressStripContent inside an ExpPanel.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceAtLeast
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

private val Good = Color(0xFF63E6BE)

/** Small rounded badge: a gold check once done, otherwise the count in muted text. */
@Composable
private fun LineBadge(count: String, done: Boolean, modifier: Modifier) {
    Box(
        modifier
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (done) expGold.copy(alpha = 0.22f) else Color.White.copy(alpha = 0.05f),
                RoundedCornerShape(8.dp)
            )
            .border(1.dp, if (done) expGold.copy(alpha = 0.9f) else CubeStyle.muted.copy(alpha = 0.35f), RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center
    ) {
        // Once done, only the icon is drawn and the count text is dropped.
        if (done) CubeIcon("check", expGold, 13.dp)
        else Text(count, color = CubeStyle.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

/** One board tile. Completed cells use the green accent; cells on a finished line get a
 *  gold edge and outline.
 */
@Composable
private fun BingoCell(
    cell: HuntTarget,
    inLine: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Content always receives this accent; only the card edge switches to gold for line members.
    val accent = if (cell.completed) Good else targetColor(cell)
    ExpCard(
        modifier = modifier,
        edge = if (inLine) expGold else accent,
        outline = inLine,
        padding = 11.dp,
        onClick = onClick
    ) {
        BingoCellContent(cell, accent)
    }
}

/** Footer panel with the board's cell and line progress; gold once the full card is claimed. */
@Composable
private fun ProgressStrip(board: BingoBoard, modifier: Modifier) {
    val done = board.cells.count { it.completed }
    // The floor of 1 keeps the total nonzero, so an empty board reports 0 of 1 instead of 0 of 0.
    val total = board.cells.size.coerceAtLeast(1)
    val lines = board.lines.size
    // Rows plus columns only, so a 5x5 board gives 10.
    val lineTotal = board.rows + board.cols

    ExpPanel(
        modifier = modifier.fillMaxWidth(),
        accent = if (board.fullClaimed) expGold else bingoAccent,
        padding = 14.dp
    ) {
        ProgressStripContent(done, total, board, lines, lineTotal)
    }
}
