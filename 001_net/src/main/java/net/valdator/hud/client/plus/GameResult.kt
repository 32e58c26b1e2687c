/*
 * Draws a full-screen particle layer for a game result. Seeded random pieces are built once per
 * result kind. Each frame turns the frame ticks into a time value and places every piece on a
 * looping top-to-bottom fall with a sideways sway. Wins draw spinning confetti rectangles and
 * losses draw round embers, all positioned as fractions of the canvas size.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random
import kotlin.ranges.coerceIn
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.localFrame
import net.valdator.hud.client.hunts.RayBurst
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * Pieces of confetti (win) or embers (loss) drifting down the
 * screen with a gentle sway, generated from a fixed seed so the
 * layout stays the same across frames. Driven by [localFrame].
 */
private data class Piece(
    val x: Float,
    val speed: Float,
    val sizeDp: Float,
    val phase: Float,
    val colorIdx: Int,
    val rotBase: Float,
)

private val confettiColors = listOf(
    Color(0xFFFFC34A), Color(0xFFFF7ACB), Color(0xFF5CE1E6),
    Color(0xFF55E6A5), Color(0xFFFFFFFF), Color(0xFFB58CFF),
)

private val emberColors = listOf(
    Color(0xFFFF5470), Color(0xFFFF8A3C), Color(0xFF8C93A8), Color(0xFFB03050),
)

@Composable
private fun Particles(kind: ResultKind) {
    val ticks by localFrame.current
    /**
     * Taking ticks modulo one million before dividing keeps time between 0 and 1000, where float
     * precision still holds.
     */
    val time = (ticks % 1_000_000L) / 1000f
    /**
     * Keyed on kind, so the list is rebuilt only when the result changes, and the fixed seeds
     * reproduce the same pieces.
     */
    val pieces = remember(kind) {
        val rng = Random(if (kind == ResultKind.Win) 7 else 11)
        val n = if (kind == ResultKind.Win) 110 else 54
        List(n) {
            Piece(
                x = rng.nextFloat(),
                speed = 0.10f + rng.nextFloat() * 0.26f,
                sizeDp = 4f + rng.nextFloat() * 7f,
                phase = rng.nextFloat(),
                colorIdx = rng.nextInt(6),
                rotBase = rng.nextFloat() * 360f,
            )
        }
    }
    Canvas(Modifier.fillMaxSize()) {
        val w = size.width; val h = size.height
        val defeat = kind == ResultKind.Loss
        for (piece in pieces) {
            // Faster pieces loop sooner: speed 0.10 gives a cycle of 5.6, while speed 0.36 gives
            // 3.26.
            val cycle = 6.5f - piece.speed * 9f
            val t = ((time * piece.speed + piece.phase) % cycle) / cycle // 0..1
            // Maps t onto -0.06 to 1.04 of the height, so pieces enter and leave just off screen.
            val y = -0.06f + t * 1.10f
            val sway = 0.028f * sin(time * 1.6f + piece.phase * 6.28f)
            val x = piece.x + sway
            val c = if (defeat) emberColors[piece.colorIdx % 4] else confettiColors[piece.colorIdx % 6]
            // Opacity rises from 0.35 to full by y = 0.667, then fades to zero over the last 15%
            // of the cycle; for example, t = 0.925 halves it.
            val alpha = (0.35f + (y * 1.5f).coerceIn(0f, 1f) * 0.65f).coerceIn(0f, 1f)
                .let { a -> a * (1f - (t - 0.85f).coerceIn(0f, 1f) / 0.15f) }
            val cx = x * w; val cy = y * h
            val r = piece.sizeDp
            if (defeat) drawCircle(c, r, Offset(cx, cy), alpha)
            else {
                val rot = piece.rotBase + time * (220f + piece.speed * 400f)
                val rad = rot * (PI.toFloat() / 180f)
                val cosA = cos(rad); val sinA = sin(rad)
                // Corners of a 2r by 0.8r rectangle around the centre, turned by the rotation
                // formula below.
                val local = listOf(Offset(-r, -r * 0.4f), Offset(r, -r * 0.4f), Offset(r, r * 0.4f), Offset(-r, r * 0.4f))
                val path = Path()
                local.forEachIndexed { i, o ->
                    val pt = Offset(cx + o.x * cosA - o.y * sinA, cy + o.x * sinA + o.y * cosA)
                    if (i == 0) path.moveTo(pt.x, pt.y) else path.lineTo(pt.x, pt.y)
                }
                path.close()
                drawPath(path, c, alpha = alpha)
            }
        }
    }
}

/*
 * Renders a full-screen result overlay for a game round. It draws a tinted radial backdrop, adds a
 * ray burst and particles for a win or loss, and centres a panel that springs in, shakes on a loss
 * or pulses while waiting. All motion comes from a single elapsed-seconds value, so each
 * recomposition recomputes shake, pulse and the reward count-up from time instead of from stored
 * state. The panel body is handed to panelContent along with every computed value.
 */
@Composable
fun GameResult(
        kind: ResultKind,
        subtitle: String? = "",
        details: List<String> = emptyList(),
        reward: Long = 0,
        extra: (@Composable () -> Unit)? = {},
        primaryLabel: String? = "Продолжить",
        onPrimary: () -> Unit = {},
        secondaryLabel: String? = null,
        onSecondary: () -> Unit = {},
) {
    // This one colour tints the backdrop, the ray burst and the panel accent; Win uses gold, Loss
    // a fixed red and Wait the accent colour.
    val color =
            when (kind) {
                ResultKind.Win -> gameGold
                ResultKind.Loss -> Color(0xFFFF5470)
                ResultKind.Wait -> gameAccent
            }
    val frame = localFrame.current.value
    val t0 = remember(kind) { System.currentTimeMillis() }
    // Seconds since the result first appeared; the frame clock keeps this recomposing.
    val elapsed = max(0L, max(frame, System.currentTimeMillis()) - t0) / 1000f
    // Keyed on kind, so the sound plays once per result kind rather than on every frame-driven
    // recomposition.
    LaunchedEffect(kind) {
        when (kind) {
            ResultKind.Win -> UiSounds.play(UiSounds.Kind.CONFIRM)
            ResultKind.Loss -> UiSounds.play(UiSounds.Kind.ERROR)
            ResultKind.Wait -> {}
        }
    }
    // Because appeared starts false and flips to true right after the first composition, grow and
    // fadeIn animate toward 1 instead of starting there.
    var appeared by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { appeared = true }
    // The low damping ratio of 0.45 makes the panel overshoot past full size before settling,
    // growing from 55%.
    val grow by
            animateFloatAsState(
                    targetValue = if (appeared) 1f else 0.55f,
                    animationSpec = spring(0.45f, 260f)
            )
    val fadeIn by
            animateFloatAsState(
                    targetValue = if (appeared) 1f else 0f,
                    animationSpec = spring(stiffness = 300f)
            )
    // Decaying horizontal shake for a loss.
    val shake =
            if (kind == ResultKind.Loss) sin(elapsed * 46) * max(0f, 1f - elapsed * 1.8f) * 14f
            else 0f
    // Oscillates between 0.6 and 1.0 with a period of about 2.1 s (2π/3); Win and Loss keep a
    // constant 1.
    val waitPulse =
            if (kind == ResultKind.Wait) 0.6f + 0.4f * ((sin(elapsed * 3) * 0.5f) + 0.5f)
            else 1f
    // Reward counts up with a cubic ease-out, starting half a second in.
    val counted =
            (reward * (1 - (1 - ((elapsed - 0.5f) / 1.3f).coerceIn(0f, 1f)).pow(3))).toLong()

    Box(Modifier.fillMaxSize()) {
        // The backdrop glow is slightly stronger for Win (alpha 0.32) than for Loss or Wait
        // (0.26).
        Box(
                Modifier.fillMaxSize()
                        .background(
                                Brush.radialGradient(
                                        listOf(
                                                color.copy(
                                                        alpha = if (kind == ResultKind.Win) 0.32f else 0.26f
                                                ),
                                                Color.Transparent
                                        )
                                )
                        )
        )
        // Wait gets no burst or particles; Win passes a brighter colour and a count argument of
        // 22, Loss a dimmer colour and 10.
        if (kind != ResultKind.Wait) {
            RayBurst(
                    color.copy(alpha = if (kind == ResultKind.Win) 0.75f else 0.35f),
                    Modifier.fillMaxSize(),
                    if (kind == ResultKind.Win) 22 else 10
            )
            Particles(kind)
        }

        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The panel has a fixed 600 dp width; shake shifts it sideways, while grow and fadeIn
            // drive its entrance.
            ExpPanel(
                    Modifier.width(600.dp)
                            .offset(x = shake.dp)
                            .scale(grow)
                            .alpha(fadeIn),
                    accent = color,
                    raised = true,
                    rounding = 18.dp
            ) {
                // counted is 0 before 0.5 s and equals reward from 1.8 s on; for a reward of 1000
                // at 1.15 s, progress is 0.5, which eases to 0.875, so 875 is passed here.
                ExpPanelContent(color, kind, elapsed, subtitle ?: "", reward, details, waitPulse, counted, extra ?: {}, secondaryLabel, onSecondary, primaryLabel, onPrimary)
            }
        }
    }
}

/*
 * Both composables turn game info into a ResultKind, a headline and detail lines, then pass them
 * to GameResult with a continue action that sends a game request naming the finished game.
 * drawParticles draws one frame and is called with the elapsed time t. Every piece's position,
 * fade and angle are computed from t alone, so no state is kept between frames.
 */
// Celebration screens for the memory and quiz games and the particle animation they draw.

/**
 * Итог «Мемори». Одиночная игра всегда считается победой, в дуэли исход берётся из
 * [MemoryInfo.result].
 */
@Composable
fun MemoryCelebration(info: MemoryInfo) {
  // In a solo game won is always true, so the result string only matters in a duel.
  val won = !info.duel || info.result == "won"
  val kind = if (won) ResultKind.Win else ResultKind.Loss
  val headline = when {
    !info.duel -> "Все пары найдены!"
    won -> "Вы нашли пары быстрее соперника"
    else -> "Соперник оказался быстрее"
  }
  GameResult(
    kind = kind, subtitle = headline, primaryLabel = "Продолжить",
    onPrimary = { gameRequest("mg.memory.done") },
    details = buildList {
      add("Пар: ${info.pairs} · ходов: ${info.moves} · время: ${fmtClock(info.elapsed)}")
      // The stake suffix is left off when the stake is blank.
      if (info.duel) add("Соперник: ${info.opponent}" + if (info.stake.isBlank()) "" else " · ставка ${info.stake}")
    },
  )
}

/**
 * Итог квиза. Пока ждём соперника, кнопка «Продолжить» не передаётся.
 */
@Composable
fun QuizCelebration(info: QuizInfo) {
  val kind = kindOf(info.waiting, info.won)
  val headline = when (kind) {
    ResultKind.Loss -> "Верно ${info.correct} из ${info.total} · ошибок ${info.errors}"
    ResultKind.Wait -> "Вы закончили. Ждём результат соперника: ${info.opponent}"
    ResultKind.Win -> "Верно ${info.correct} из ${info.total}"
  }
  GameResult(
    kind = kind, subtitle = headline, reward = info.reward,
    primaryLabel = if (kind == ResultKind.Wait) null else "Продолжить",
    onPrimary = { gameRequest("mg.pick.done") },
    details = buildList {
      // The stake line is hidden while waiting, and gain or loss follows info.won rather than
      // kind.
      if (info.duel && info.stake.isNotBlank() && kind != ResultKind.Wait) {
        add(if (info.won) "Выигрыш: ${info.stake}" else "Проигрыш: ${info.stake}")
      }
    },
    extra = {
      if (info.total > 0) {
        // The first `correct` dots are Right and the rest are Wrong, so total 5 with correct 3
        // gives Right, Right, Right, Wrong, Wrong.
        QuizDots(count = info.total, marks = List(info.total) { if (it < info.correct) QuizDotTone.Right else QuizDotTone.Wrong }, m = 3, s = 3)
      }
    },
  )
}

/**
 * Рисует один кадр частиц [Particles]: конфетти при победе, искры в остальных случаях.
 */
private fun DrawScope.drawParticles(pieces: List<Piece>, t: Float, kind: ResultKind) {
  for (p in pieces) {
    // The modulo wraps each piece's cycle into 0 to 1. For example, t 2, speed 0.3 and phase 0.5
    // give 1.1, which wraps to 0.1.
    val progress = (t * p.speed + p.phase) % 1f
    val win = kind == ResultKind.Win
    // Конфетти падает сверху вниз, искры поднимаются снизу вверх.
    val y = if (win) progress * size.height else size.height * (1f - progress)
    // The piece sways up to 20 px either side, and phase times 6.28 spreads pieces across a full
    // sine cycle.
    val x = size.width * p.x + sin(t * 1.6f + p.phase * 6.28f) * 20f
    val palette = if (win) confettiColors else emberColors
    // Confetti fades in over the first sixth of its fall, so progress 0.1 gives 0.6. Sparks fade
    // out over the last third of their rise.
    val fade = (if (win) min(progress * 6f, 1f) else min((1f - progress) * 3f, 1f)).coerceIn(0f, 1f)
    // Taking the tone modulo the palette size means any tone value picks a color.
    val color = palette[p.colorIdx % palette.size].copy(alpha = fade * (if (win) 0.95f else 0.75f))
    // Each piece spins around its own centre. Its turn rate grows with speed, and the added 0.2
    // keeps even zero-speed pieces turning.
    rotate(degrees = p.rotBase + t * 160f * (p.speed + 0.2f), pivot = Offset(x, y)) {
      drawRect(
        color = color,
        topLeft = Offset(x - p.sizeDp / 2f, y - p.sizeDp / 2f),
        size = Size(p.sizeDp, p.sizeDp * (if (win) 0.6f else 1f)),
      )
    }
  }
}

/*
 * Draws the body of a game result panel inside a Box: an accent gradient behind everything, then
 * an icon and a shadowed title chosen by ResultKind, an optional subtitle, a reward row, detail
 * lines, caller-supplied extra content and up to two action buttons. The caller drives the motion:
 * t moves the icon on a win, and pulse sets the alpha of both the icon and the title. The reward
 * row appears or hides based on reward, but it displays counted, so the two values may differ.
 */

/**
 * Declared on BoxScope because matchParentSize is only available inside a Box, so the gradient
 * layer can cover the whole panel behind the column.
 */
@Composable
private fun BoxScope.ExpPanelContent(
    accent: Color, kind: ResultKind, t: Float, subtitle: String,
    reward: Long, details: List<String>, pulse: Float, counted: Long,
    extra: @Composable () -> Unit, secondaryText: String?, onSecondary: () -> Unit,
    primaryText: String?, onPrimary: () -> Unit
) {
    // glow from above
    Box(
        Modifier
            .matchParentSize()
            .background(Brush.verticalGradient(listOf(accent.copy(alpha = 0.26f), Color.Transparent)))
    )
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 26.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // icon; it only bobs up and down on a win
        val iconY = if (kind == ResultKind.Win) sin(t * 3f) * 6f else 0f
        // sin(t * 3f) * 6f keeps the offset between -6 and 6 dp. For example, t = 0.5 gives
        // sin(1.5) ≈ 0.997, about 6 dp downward. Loss and Wait stay at 0.
        Box(Modifier.offset(y = iconY.dp)) {
            CubeIcon(
                when (kind) { ResultKind.Win -> "trophy"; ResultKind.Loss -> "close"; ResultKind.Wait -> "clock" },
                accent.copy(alpha = pulse), 92.dp
            )
        }
        Spacer(Modifier.height(10.dp))
        // title
        val title = when (kind) {
            ResultKind.Win -> "ПОБЕДА!"
            ResultKind.Loss -> "ПОРАЖЕНИЕ"
            ResultKind.Wait -> "ЖДЁМ СОПЕРНИКА"
        }
        // The first Text is drawn 3 dp right and down in translucent black, and the second is
        // drawn over it in the accent colour, so together they read as a title with a drop shadow.
        // Both use maxLines 1 so their layouts line up.
        Box(contentAlignment = Alignment.Center) {
            Text(
                title, fontSize = 44.sp, fontWeight = FontWeight.Bold, color = Color(0xCC000000),
                modifier = Modifier.offset(3.dp, 3.dp), maxLines = 1
            )
            Text(title, fontSize = 44.sp, fontWeight = FontWeight.Bold, color = accent.copy(alpha = pulse), maxLines = 1)
        }
        // isNotBlank means a subtitle made only of whitespace hides both the text and its spacer.
        if (subtitle.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                subtitle, fontSize = 13.sp, color = CubeStyle.text,
                textAlign = TextAlign.Center, maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }
        // reward row, showing the counted value
        if (reward > 0L) {
            // A reward of 0 or less hides the whole row, even when counted is non-zero.
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                CubeIcon("money", gameGold, 30.dp)
                Spacer(Modifier.width(8.dp))
                Text("+$counted", fontSize = 34.sp, fontWeight = FontWeight.Bold, color = gameGold, maxLines = 1)
                Spacer(Modifier.width(8.dp))
                Text("монет", fontSize = 13.sp, color = CubeStyle.muted)
            }
        }
        // detail lines
        if (details.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(3.dp)) {
                // Each detail line wraps to at most two lines and is ellipsized after that. The
                // number of lines in the list is not limited.
                for (d in details) Text(
                    d, fontSize = 11.sp, color = CubeStyle.muted,
                    textAlign = TextAlign.Center, maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The extra slot always gets 8 dp of top padding, even when it draws nothing.
        Box(Modifier.padding(top = 8.dp)) { extra() }
        Spacer(Modifier.height(18.dp))
        // action buttons: secondary (eye icon) and primary (check icon)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Each visible button takes weight 1f, so a single button fills the row and two
            // buttons split it evenly with a 10 dp gap. A null label removes that button together
            // with its click handler.
            if (secondaryText != null) {
                ExpButton(secondaryText, Modifier.weight(1f), icon = "eye", selected = false, height = 42.dp, accent = accent, onClick = onSecondary)
            }
            if (primaryText != null) {
                ExpButton(primaryText, Modifier.weight(1f), icon = "check", height = 42.dp, accent = accent, onClick = onPrimary)
            }
        }
    }
}

/*
 * Shows the wrong answers stored in a QuizInfo under the quiz celebration as a fixed-width column
 * that scrolls, and re-invokes QuizCelebration with the same info to redraw it.
 */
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
@Composable
private fun quizCelebrationRestart(info: QuizInfo) { QuizCelebration(info) }

/**
 * Waiting wins over won, so an unfinished duel always shows the Wait layout whatever the won flag
 * says.
 */
private fun kindOf(waiting: Boolean, won: Boolean): ResultKind =
    if (waiting) ResultKind.Wait else if (won) ResultKind.Win else ResultKind.Loss

// Russian plural form of "attempt" for the given count
private fun triesText(n: Int): String {
    // Picks the ending from the last one and two digits: 1 and 21 give "попытка", 3 and 22 give
    // "попытки", while 11, 12 and 5 give "попыток".
    val s = if (n % 10 == 1 && n % 100 != 11) "попытка"
    else if (n % 10 in 2..4 && n % 100 !in 12..14) "попытки"
    else "попыток"
    return "$n $s"
}

@Composable
fun WordleCelebration(info: WordleInfo, onReview: () -> Unit) {
    val kind = kindOf(info.waiting, info.won)
    val details = buildList {
        // Stake lines appear only in settled duels with a non-blank stake, labelled as a gain or a
        // loss by won.
        if (info.duel && info.stake.isNotBlank() && kind != ResultKind.Wait)
            add((if (info.won) "Выигрыш: " else "Проигрыш: ") + info.stake)
        if (info.duel) add("Соперник: ${info.opponent}")
    }
    GameResult(
        kind = kind,
        subtitle = when (kind) {
            ResultKind.Win -> "Вы угадали за " + triesText(info.rows.size)
            ResultKind.Loss -> "Загаданный покемон остался неразгаданным"
            ResultKind.Wait -> "Вы закончили игру. Результат дуэли появится, когда сыграет " + info.opponent
        },
        details = details,
        reward = info.reward,
        extra = { WordleTarget(kind, info) },
        primaryLabel = if (kind == ResultKind.Wait) null else "Продолжить",
        onPrimary = remember { { gameRequest("mg.wordle.done") } },
        secondaryLabel = if (kind == ResultKind.Wait) null else "Посмотреть поле",
        onSecondary = onReview,
    )
}

@Composable
fun PickCelebration(info: PickInfo, onReview: () -> Unit) {
    val kind = kindOf(info.waiting, info.won)
    val details = buildList {
        // The round counter is skipped for single-round games, where "1 of 1" would say nothing.
        if (info.rounds > 1) add("Раундов пройдено: ${info.completed} из ${info.rounds}")
        // A zero time is left out of the details.
        if (info.timeMs > 0L) add("Время: " + fmtClock(info.timeMs))
        if (info.duel && info.stake.isNotBlank() && kind != ResultKind.Wait)
            add((if (info.won) "Выигрыш: " else "Проигрыш: ") + info.stake)
        if (info.duel) add("Соперник: ${info.opponent}")
    }
    GameResult(
        kind = kind,
        subtitle = when (kind) {
            ResultKind.Win -> "Отличная работа!"
            ResultKind.Loss -> "Не повезло. Попробуйте ещё раз"
            ResultKind.Wait -> "Вы закончили игру. Ждём результат соперника: " + info.opponent
        },
        details = details,
        reward = info.reward,
        primaryLabel = if (kind == ResultKind.Wait) null else "Продолжить",
        onPrimary = remember { { gameRequest("mg.pick.done") } },
        secondaryLabel = if (kind == ResultKind.Wait) null else "Посмотреть поле",
        onSecondary = onReview,
    )
}

@Composable
fun VoltorbCelebration(info: VoltorbInfo, onReview: () -> Unit) {
    // Only these three reasons count as a win. BOMB, TIMEOUT, FORFEIT and any other reason fall to
    // Loss, so this screen never shows the Wait layout.
    val won = info.reason == "CLEARED" || info.reason == "CASHED_OUT" || info.reason == "DUEL_WON"
    val kind = if (won) ResultKind.Win else ResultKind.Loss
    val headline = when (info.reason) {
        "CLEARED" -> "Все множители открыты!"
        "CASHED_OUT" -> "Вы вовремя забрали монеты"
        "BOMB" -> "Вы наткнулись на Voltorb"
        "TIMEOUT" -> "Время вышло"
        "FORFEIT" -> "Вы сдались"
        "DUEL_WON" -> "Вы выиграли дуэль"
        else -> ""
    }
    // The level and flipped-card count are always listed, while the opponent and a non-blank stake
    // are joined onto one duel line.
    val details = buildList {
        add("Уровень ${info.level} · открыто карточек: ${info.flipped}")
        if (info.duel) add("Соперник: ${info.opponent}" + if (info.stake.isBlank()) "" else " · ставка ${info.stake}")
    }
    // No resultSlot is passed, so the row holds only the two side columns.
    GameResult(
        kind = kind,
        subtitle = headline,
        details = details,
        reward = if (won && !info.duel) info.coins else 0L,
        primaryLabel = "Продолжить",
        onPrimary = remember { { gameRequest("mg.voltorb.done") } },
        secondaryLabel = "Посмотреть поле",
        onSecondary = onReview,
    )
}

/** The guessed Pokémon under a settled Wordle result. */
@Composable
private fun WordleTarget(kind: ResultKind, info: WordleInfo) {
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
}

/** The tone of one answer dot under a quiz result. */
enum class QuizDotTone { Right, Wrong }

/** A row of [count] dots of diameter [s] dp, [m] dp apart, green for a right answer and red for a wrong one. */
@Composable
private fun QuizDots(count: Int, marks: List<QuizDotTone>, m: Int, s: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(m.dp)) {
        for (i in 0 until count) Box(Modifier.size(s.dp).background(if (marks.getOrNull(i) == QuizDotTone.Right) hintGreen else hintRed, CircleShape))
    }
}
