/*
 * Renders a quiz round's result screen on top of a parent box. A faint vertical gradient in the
 * given color sits behind a centered column. The column shows a status pill, an icon, the score
 * line, optional reward and stake lines, a scrollable list of corrected mistakes and a continue
 * button. QuizInfo selects one of three states: waiting for an opponent, won, or lost. Waiting is
 * checked first, so it overrides won.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

@Composable private fun BoxScope.quizResultContent(color: Color, info: QuizInfo) {
    // Drawn before the column so the content paints over it; the fill fades from the color at 0.2
    // alpha at the top to transparent at the bottom.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(color.copy(alpha = 0.2f), Color.Transparent))))
    Column(Modifier.fillMaxSize().padding(18.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Pill(if (info.waiting) "Ждём соперника" else if (info.won) "Победа" else "Поражение", color,
                filled = true)
        Spacer(Modifier.height(14.dp))
        CubeIcon(if (info.waiting) "clock" else if (info.won) "trophy" else "close", color, 64.dp)
        Spacer(Modifier.height(10.dp))
        Text("Верно ${info.correct} из ${info.total} · ошибок ${info.errors}",
                color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        if (info.reward > 0) Text("Награда: +${info.reward} монет",
                color = gameGold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // The stake line appears only for a duel with a non-blank stake once the outcome is known;
        // its prefix follows won.
        if (info.duel && info.stake.isNotBlank() && !info.waiting)
            Text((if (info.won) "Выигрыш: " else "Проигрыш: ") + info.stake,
                    color = color, fontSize = 11.sp)

        // Whether or not there are mistakes, a weight(1f) child fills the leftover height, so the
        // button always sits at the bottom.
        if (info.mistakes.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text("Правильные ответы на ошибки", color = CubeStyle.muted, fontSize = CubeType.caption)
            // The weighted list is bounded by the remaining height and scrolls inside it when
            // there are many mistakes.
            Column(Modifier.weight(1f).fillMaxWidth()
                    .verticalScroll(rememberScrollState()).padding(top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp)) {
                for (line in info.mistakes) {
                    Text("• $line", color = CubeStyle.text, fontSize = 10.sp)
                }
            }
        } else Spacer(Modifier.weight(1f))

        // Hidden while waiting, so mg.pick.done is sent only after a won or lost result is shown.
        if (!info.waiting)
            ExpButton("Продолжить", Modifier.fillMaxWidth(),
                    icon = "check", height = 40.dp, accent = color) { gameRequest("mg.pick.done") }
    }
}
