/*
 * Draws a bingo board's reward sidebar: a title, three reward blocks fed from the board, and a
 * one-line footer pinned to the bottom.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.SectionTitle
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.ui.CubeStyle

@Composable private fun BoxScope.SidebarContent(board: BingoBoard) {
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        SectionTitle("Награды")
        // Row and column blocks share board.linePoints and always pass false last; only the
        // full-board block takes that flag from board.fullClaimed.
        RewardBlock("Строка", "Горизонтальная линия", board.horizontal, Color(0xFF5BA2FF), board.linePoints, false)
        RewardBlock("Столбец", "Вертикальная линия", board.vertical, Color(0xFFFF8AD0), board.linePoints, false)
        RewardBlock("Всё поле", "Главный приз", board.full, expGold, board.fullPoints, board.fullClaimed)
        // Weight 1f takes all leftover column height, so the footer text sits at the bottom.
        Spacer(Modifier.weight(1f))
        Text("+200–800 XP боевого пропуска за награду", color = CubeStyle.muted, fontSize = 8.sp, maxLines = 1)
    }
}
