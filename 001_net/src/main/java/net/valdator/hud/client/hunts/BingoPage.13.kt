/*
 * Two private composables for the bingo hunt page. The sidebar reads a BingoBoard's points and
 * rank and routes its button through HuntsNav to the leaderboard. The replace dialog hands a
 * HuntTarget cell to HuntsConfirm, which on confirmation fires a request through HuntsClientState.
 * Neither composable keeps local state; all effects go through nav or the request call.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

// Points + rank panel with a shortcut to the leaderboard.
@Composable
private fun Sidebar(nav: HuntsNav, board: BingoBoard, modifier: Modifier) {
    ExpPanel(modifier) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CubeIcon("trophy", expGold, 18.dp)
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the text column all width left after the icon and spacer, keeping
            // the fixed 96 dp button at the row's end.
            Column(Modifier.weight(1f)) {
                Text("${board.points} очк.", color = expGold,
                    fontSize = 12.sp, fontWeight = FontWeight.Bold)
                // A rank of zero or below counts as unranked, so a generic label shows instead of
                // "#0".
                Text(if (board.rank > 0) "место #${board.rank} в бинго" else "очки бинго",
                    color = CubeStyle.muted, fontSize = 9.sp)
            }
            ExpButton("Рейтинг", Modifier.width(96.dp), primary = false, height = 32.dp) { nav.leaders() }
        }
    }
}

// Confirmation dialog for spending a daily replacement on a bingo cell.
@Composable
private fun cellModalReplace(nav: HuntsNav, cell: HuntTarget) {
    // Confirming sends a "replace" request carrying only the cell's index, under the "cell" key.
    HuntsConfirm(
        nav = nav,
        title = "Заменить ${expPokemonName(cell.species)}?",
        message = listOf("Будет потрачена 1 дневная замена.", "Новая цель выбирается случайно."),
        confirmLabel = "Заменить",
        accent = bingoAccent,
        onConfirm = {
            HuntsClientState.request("replace", arrayOf("cell" to cell.index))
        },
    )
}
