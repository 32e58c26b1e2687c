/*
 * Builds parts of a Compose puzzle page: a panel that fills its parent and passes its constraints
 * on, a cell that paints a gradient tile with a mark on top, and a helper that writes a cell index
 * and memo flag into a JSON request. Boolean MutableState holders are read and written only
 * through small wrapper functions.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * Keyed by the displayed number; with no entries, every lookup misses and the text falls back to
 * CubeStyle.text.
 */
private val multiplierColors: Map<Int, Color> = emptyMap()

private fun readMemo(memo: MutableState<Boolean>): Boolean = memo.value

private fun writeMemo(memo: MutableState<Boolean>, value: Boolean) {
    memo.value = value
}

private fun readReview(review: MutableState<Boolean>): Boolean = review.value

private fun writeReview(review: MutableState<Boolean>, value: Boolean) {
    review.value = value
}

private fun onMemoChanged(memo: MutableState<Boolean>, value: Boolean) = writeMemo(memo, value)

/**
 * Fills the parent inside 14.dp padding and passes the BoxWithConstraints scope itself, so the
 * callee can read the measured maximum width and height.
 */
@Composable
private fun BoxScope.voltorbPagePanel(info: VoltorbInfo, memo: MutableState<Boolean>) =
    BoxWithConstraints(Modifier.fillMaxSize().padding(14.dp)) { voltorbPageConstraints(info, memo, this) }

/**
 * Gson's addProperty replaces an existing key, so reusing one request object keeps only the latest
 * index and memo flag.
 */
private fun voltorbCellRequest(index: Int, memo: Boolean, gameRequest: JsonObject) {
    gameRequest.addProperty("i", index)
    gameRequest.addProperty("memo", memo)
}

@Composable
private fun BoxScope.voltorbCellContent(cell: VoltorbCell, side: Float) {
    // Drawn first, so the centered box below paints over this gradient.
    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(
                        Color(0xFF2A1F46),
                        Color(0xFF14102A)
                    ),
                ),
            )
    )
    // For example, mark 3 shows "2", coloured by multiplierColors[2] when that entry exists.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // mark 0 shows "?", 1 the bomb icon, higher marks the value mark - 1
        when (cell.mark) {
            0 -> Text("?", color = CubeStyle.muted.copy(alpha = 0.6f), fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // Icon size follows the cell side: a side of 60 gives a 30.dp icon.
            1 -> CubeIcon("zap", Color(0xFFFF6B6B), (side * 0.5f).dp)
            else -> Text(
                (cell.mark - 1).toString(),
                color = multiplierColors[cell.mark - 1] ?: CubeStyle.text,
                fontSize = 26.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}
