/*
 * Renders one quiz question from a QuizInfo snapshot, drawing a tinted backdrop underneath a
 * column of progress pills, the species model, its name, the prompt, progress dots and the
 * correct-answer count.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeStyle

// Content of the quiz panel: gradient backdrop, question and error pills, the species model,
// the prompt and one progress dot per question.
@Composable
private fun BoxScope.QuizPageContent(accent: Color, quiz: QuizInfo) {
    // Emitted before the Column so it sits behind it in the Box, fading from the accent at 22%
    // alpha to transparent downward.
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(accent.copy(alpha = 0.22f), Color.Transparent))),
    )
    Column(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Pill("Вопрос ${quiz.index} из ${quiz.total}", accent, compact = true)
            // The denominator is maxErrors + 1, so maxErrors 2 shows "Ошибки 1/3"; the pill
            // switches from muted to danger as soon as errors exceeds zero.
            Pill("Ошибки ${quiz.errors}/${quiz.maxErrors + 1}", if (quiz.errors > 0) CubeStyle.danger else CubeStyle.muted, compact = true)
        }
        // Keying on species plus question index rebuilds the model whenever either changes, so a
        // new question recreates it even when the species repeats.
        key(quiz.species + quiz.index) {
            Box(Modifier.size(260.dp, 230.dp), contentAlignment = Alignment.Center) {
                NativePokemon(id = "quiz-model", spec = "cobblemon:${quiz.species}", size = 210.dp, rotation = 26f)
            }
        }
        Text(quiz.name, color = accent, fontSize = 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 2)
        Spacer(Modifier.height(8.dp))
        // The prompt is dropped once the quiz is finished, leaving only the name above the dots.
        if (!quiz.finished) Text(quiz.prompt, color = CubeStyle.text, fontSize = 10.sp, textAlign = TextAlign.Center, maxLines = 4)
        // The weighted spacer takes all leftover height, pinning the dots and the count to the
        // bottom.
        Spacer(Modifier.weight(1f))
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // Dots are 0-based while quiz.index is 1-based: with total 5 and index 3, dots 0 and 1
            // are accent, dot 2 is gold and dots 3 and 4 are dim; finished paints every dot
            // accent.
            repeat(quiz.total) { index ->
                val color = when {
                    index + 1 < quiz.index || quiz.finished -> accent
                    index + 1 == quiz.index -> gameGold
                    else -> Color(0x55FFFFFF)
                }
                Box(Modifier.size(16.dp, 6.dp).background(color, RoundedCornerShape(3.dp)))
            }
        }
        Spacer(Modifier.height(10.dp))
        Text("Верных ответов: ${quiz.correct}", color = CubeStyle.muted, fontSize = 10.sp)
    }
}
