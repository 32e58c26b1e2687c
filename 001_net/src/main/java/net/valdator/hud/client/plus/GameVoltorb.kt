package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpPanel

private val lineColors = listOf(Color(0xFFFF6B6B), Color(0xFFFF9A3C), Color(0xFF55E6A5), Color(0xFF62D2FF), Color(0xFFB58CFF))
private val multiplierColors = mapOf(1 to Color(0xFFE8ECF2), 2 to Color(0xFFFFC34A), 3 to Color(0xFF5CE1E6))

/**
 * Maps end-of-game reason codes to Russian labels; any unrecognised code gives an empty label.
 */
private fun voltorbReason(reason: String) = when (reason) {
    "CASHED_OUT" -> "Вы забрали монеты"
    "DUEL_WON" -> "Победа в дуэли"
    "TIMEOUT" -> "Время вышло"
    "BOMB" -> "Вы наткнулись на Voltorb"
    "FORFEIT" -> "Вы сдались"
    "CLEARED" -> "Все множители открыты!"
    else -> ""
}

@Composable
fun VoltorbPage() {
    // Until the game state exists, only a loading message is shown and nothing below runs.
    val info = GameClientState.voltorb ?: return GameWaiting("Загружаем игру…")
    // The memo flag lives here so that the board panel and the side column share one value; the
    // side column changes it only through the callback.
    val memo = remember { mutableStateOf(false) }
    // Set only by the celebration's callback and kept across recompositions, so the finished board
    // stays on screen after the player chooses to review it.
    val review = remember { mutableStateOf(false) }
    // A finished game shows the celebration until the player opts to review the board.
    if (info.finished && !review.value) {
        VoltorbCelebration(info) { review.value = true }
        return
    }
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // The board panel has a fixed 626 dp width, and the side column takes all remaining width
        // through its weight.
        ExpPanel(Modifier.width(626.dp).fillMaxHeight(), Color(0xFFFF6B6B), false, 14.dp) { voltorbPanel(info, memo) }
        // A finished game swaps the interactive side controls for the result column.
        if (info.finished) VoltorbResult(info, Modifier.weight(1f).fillMaxHeight())
        else VoltorbSide(info, memo.value, { memo.value = it }, Modifier.weight(1f).fillMaxHeight())
    }
}
