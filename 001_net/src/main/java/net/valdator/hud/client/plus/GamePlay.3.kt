/*
 * Renders minigame screens with Compose: a clickable pick card, and the quiz page with its list of
 * attempts and its result panel. The views read their data from GameClientState and change no game
 * state locally. Clicks and answers go out through gameRequest, which takes a message name and
 * properties set by addProperty. QuizPage picks one of three layouts from GameClientState.quiz: a
 * waiting screen while it is null, a celebration once the quiz is finished, and otherwise the
 * two-column play layout. The answer text lives in GameClientState.quizDraft, which the text field
 * and the send button share.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpButtonKind
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.ExpTextField
import net.valdator.hud.client.expedition.ExpeditionChat

/** Страница «Викторина». */
@Composable
fun QuizPage() {
    // Null means no quiz data yet, so only the waiting text is shown and nothing else renders.
    val info = GameClientState.quiz
    if (info == null) {
        GameWaiting("Загружаем игру…")
        return
    }
    // A finished quiz is handed wholly to QuizCelebration, which returns early. The rest of this
    // function runs only for a quiz in progress.
    if (info.finished) {
        QuizCelebration(info)
        return
    }
    val accent = gameColor(info.game)

    // The left column has a fixed 340 dp width, and the right column takes all the remaining width
    // through weight(1f).
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Левая колонка: подсказки и поле ответа.
        ExpPanel(
            modifier = Modifier.width(340.dp).fillMaxHeight(),
            accent = accent,
            glow = true,
            cornerRadius = 14.dp
        ) {
            Column(
                modifier = Modifier.fillMaxSize().padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Маленький спрайт + заголовок.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The small sprite is drawn from info.species whether or not that value is
                    // empty.
                    GGenPokemon(
                        info = info.species,
                        modifier = Modifier.size(30.dp),
                        scale = 0.7f,
                        shadow = true
                    )
                    Text(
                        "Угадай покемона!",
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // Номер текущей подсказки.
                Text(
                    "Подсказка ${info.stage}/${info.maxStage}",
                    color = accent,
                    fontSize = 13.sp
                )

                // An empty species selects the unknown-name text. Otherwise the species'
                // localizedName is shown.
                if (info.species.isEmpty()) {
                    // Покемон ещё не назван.
                    Text(
                        "💭 $GenMark❔\n🫪 Название покемона не известно",
                        color = Color(0xFFD6E3FF),
                        fontSize = 14.sp
                    )
                } else {
                    Text(
                        "🫪 Это: ${info.species.localizedName}",
                        color = Color(0xFFD6E3FF),
                        fontSize = 14.sp
                    )
                }

                // Отклик на последний ответ — жёлтой строкой.
                if (info.feedback.isNotEmpty()) {
                    // This card appears only when the feedback string is non-empty, so empty
                    // feedback adds no row or spacing to the column.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        accent = GameGold,
                        glow = !info.finished
                    ) {
                        Text(
                            info.feedback,
                            color = GameGold,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.fillMaxWidth()
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // Поле ответа и кнопка отправки.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    InlineHintRow("Покемон") {
                        // Input is cut to its first 24 characters on every change, so pasted
                        // longer text keeps only its start.
                        ExpTextField(
                            modifier = Modifier.fillMaxWidth(),
                            value = GameClientState.quizDraft,
                            onValueChange = { GameClientState.quizDraft = it.take(24) },
                            placeholder = { Text("ещё…", fontSize = 13.sp) },
                            singleLine = true
                        )
                    }
                    // The button is enabled only for non-blank drafts, and the click still trims
                    // and checks again. So "  Mew  " is sent as "Mew", and whitespace-only text is
                    // never sent.
                    ExpButton(
                        text = "Ответить",
                        kind = ExpButtonKind.PRIMARY,
                        enabled = GameClientState.quizDraft.isNotBlank(),
                        onClick = {
                            val draft = GameClientState.quizDraft.trim()
                            if (draft.isNotEmpty()) {
                                gameRequest("mg.quiz.guess") {
                                    addProperty("species", draft)
                                }
                                // The draft is cleared right after gameRequest is called, so the
                                // field empties without waiting for any reply.
                                GameClientState.quizDraft = ""
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

            }
        }

        if (info.finished) {
            QuizResult(info, Modifier.weight(1f).fillMaxHeight())
        } else {
            // Правая колонка: список ответов.
            ExpPanel(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                cornerRadius = 14.dp
            ) {
                // A lazy list composes only the visible attempt rows, so a long history stays
                // cheap to draw.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // With no attempts, a single placeholder line fills the list instead.
                    if (info.attempts.isEmpty()) {
                        item {
                            Text(
                                if (info.finished) "Победон. Иди в шкаф." else "Просто сыпь покемонами.",
                                color = MutedText,
                                fontSize = 14.sp,
                                modifier = Modifier.fillMaxWidth().padding(8.dp),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                    // Each row is keyed by name joined with who, so "Eevee" and "P1" give
                    // "EeveeP1". Compose lazy lists need unique keys, so each pair must appear at
                    // most once in attempts.
                    items(info.attempts, key = { it.name + it.who }) { attempt ->
                        QuizAttemptRow(attempt)
                    }
                }
            }
        }
    }
}

/** Строка списка ответов: покемон, кто ответил и число совпадений. */
@Composable
private fun QuizAttemptRow(attempt: QuizAttemptDto) {
    // Only correct attempts get the green accent; the others pass null.
    Card(
        modifier = Modifier.fillMaxWidth(),
        accent = if (attempt.correct) HintGreen else null,
        shape = RoundedCornerShape(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            GGenPokemon(info = attempt.name, modifier = Modifier.size(44.dp), scale = 1f)
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    attempt.name,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 15.sp
                )
                // For example, who "P1" with matched 2 and maxMatches 5 reads "P1 — 2 из 5", in
                // green only when the attempt is correct.
                Text(
                    "${attempt.who} — ${attempt.matched} из ${attempt.maxMatches}",
                    color = if (attempt.correct) HintGreen else MutedText,
                    fontSize = 13.sp
                )
            }
        }
    }
}

/**
 * Панель итога викторины: золотая, пока ждём, зелёная при победе,
 * красная при поражении.
 */
@Composable
private fun QuizResult(info: QuizInfo, modifier: Modifier) {
    // Waiting is checked before won, so a waiting result shows gold whatever won holds.
    val color = if (info.waiting) GameGold else if (info.won) HintGreen else HintRed

    ExpPanel(modifier = modifier, accent = color, glow = true, cornerRadius = 14.dp) {
        // The column fills the whole panel, so the chat at the bottom can take all the leftover
        // height through weight(1f).
        Column(
            modifier = Modifier.fillMaxSize().padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The same sprite is drawn on both sides of the label, with the same species and
                // shiny flag.
                GGenPokemon(species = info.species, shiny = info.shiny, scale = 1f)
                Text(
                    "Выбрана была…",
                    color = MutedText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                GGenPokemon(species = info.species, shiny = info.shiny, scale = 1f)
            }
            Text(
                info.speciesName,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The result text uses the panel's accent color, so it is gold, green or red along
            // with the border.
            Text(
                info.result,
                color = color,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )

            // Чат экспедиции под итогом.
            ExpeditionChat(modifier = Modifier.weight(1f).fillMaxWidth())
        }
    }
}
