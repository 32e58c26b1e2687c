/*
 * Shows the wrong answers stored in a QuizInfo under the quiz celebration as a fixed-width column
 * that scrolls, and re-invokes QuizCelebration with the same info to redraw it.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

// The list of wrong answers shown under the celebration; at most four rows are visible, the rest scroll.
@Composable
private fun quizCelebrationMistakes(info: QuizInfo) {
    // With no mistakes nothing is emitted, so no header or empty box takes space.
    if (info.mistakes.isNotEmpty()) {
        // Height is 16dp per row, capped at four rows, plus 22dp for the header: six mistakes give
        // 16·4+22 = 86dp, and two give 54dp.
        Column(
            modifier = Modifier.width(420.dp).height((16.dp * minOf(info.mistakes.size, 4) + 22.dp)).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text("Правильные ответы на ошибки", color = CubeStyle.muted, fontSize = CubeType.caption)
            // Each row is cut to one line with an ellipsis, so a long answer cannot exceed its
            // 16dp slot.
            info.mistakes.forEach { m ->
                Text("• $m", color = CubeStyle.text, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

// Restart hook that redraws the celebration.
private fun quizCelebrationRestart(info: QuizInfo) { QuizCelebration(info) }
