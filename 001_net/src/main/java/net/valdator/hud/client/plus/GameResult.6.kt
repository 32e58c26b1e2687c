/*
 * Turns the outcome of each minigame into a GameResult screen. Each function picks the result kind
 * from its info object, passes an empty subtitle, and may add a review button and an extra block
 * below. Review callbacks come straight from the caller, so these functions hold no state.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeStyle

@Composable
fun WordleCelebration(info: WordleInfo, onReview: () -> Unit) {
    // A lost Wordle round maps to Wait rather than Lose, so the extra block below appears only
    // when won is true and a target is set.
    val kind = if (info.won) ResultKind.Win else ResultKind.Wait
    GameResult(
        kind = kind,
        subtitle = "",
        primaryLabel = "Показать поле",
        onPrimary = onReview,
        extra = {
            // Загаданный покемон показывается только после завершения раунда
            if (kind != ResultKind.Wait && info.target.isNotBlank()) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(Modifier.width(150.dp).height(130.dp), contentAlignment = Alignment.Center) {
                        // The target becomes a namespaced id, so a target of "pikachu" becomes
                        // "cobblemon:pikachu". The 150x130 box leaves room around the 124dp model.
                        NativePokemon("result-target", "cobblemon:${info.target}", 124.dp, spin = 26f)
                    }
                    Text("Это был ${info.targetName}", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        },
    )
}

@Composable
fun PickCelebration(info: PickInfo, onReview: () -> Unit) {
    GameResult(
        kind = if (info.won) ResultKind.Win else ResultKind.Lose,
        subtitle = "",
        primaryLabel = "Показать раунд",
        onPrimary = onReview,
        extra = {
            if (info.answers.isNotEmpty()) {
                // Answers are joined with commas, so [A, B] gives "A, B", and the text is cut at
                // three lines.
                Text("Правильные ответы: ${info.answers.joinToString(", ")}", color = CubeStyle.text, fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 3)
            }
        },
    )
}

@Composable
fun VoltorbCelebration(info: VoltorbInfo, onReview: () -> Unit) {
    // Label and callback are both null when there is no target, so no review button is offered.
    GameResult(
        kind = ResultKind.Lose,
        subtitle = "",
        primaryLabel = if (info.target.isNotEmpty()) "Показать поле" else null,
        onPrimary = if (info.target.isNotEmpty()) onReview else null,
    )
}

@Composable
fun MemoryCelebration(info: MemoryInfo) {
    // Always shown as a win, with no review button.
    GameResult(
        kind = ResultKind.Win,
        subtitle = "",
    )
}
