/*
 * Both composables turn game info into a ResultKind, a headline and detail lines, then pass them
 * to GameResult with a continue action that sends a game request naming the finished game.
 * drawParticles draws one frame and is called with the elapsed time t. Every piece's position,
 * fade and angle are computed from t alone, so no state is kept between frames.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.min
import kotlin.math.sin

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
    kind = kind, title = headline, cta = "Продолжить",
    ctaAction = { gameRequest("mg.memory.done") },
    lines = buildList {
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
    kind = kind, title = headline, reward = info.reward,
    cta = if (kind == ResultKind.Wait) null else "Продолжить",
    ctaAction = { gameRequest("mg.pick.done") },
    lines = buildList {
      // The stake line is hidden while waiting, and gain or loss follows info.won rather than
      // kind.
      if (info.duel && info.stake.isNotBlank() && kind != ResultKind.Wait) {
        add(if (info.won) "Выигрыш: ${info.stake}" else "Проигрыш: ${info.stake}")
      }
    },
    accessories = {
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
    val color = palette[p.tone % palette.size].copy(alpha = fade * (if (win) 0.95f else 0.75f))
    // Each piece spins around its own centre. Its turn rate grows with speed, and the added 0.2
    // keeps even zero-speed pieces turning.
    rotate(degrees = p.spin + t * 160f * (p.speed + 0.2f), pivot = Offset(x, y)) {
      drawRect(
        color = color,
        topLeft = Offset(x - p.size / 2f, y - p.size / 2f),
        size = Size(p.size, p.size * (if (win) 0.6f else 1f)),
      )
    }
  }
}
