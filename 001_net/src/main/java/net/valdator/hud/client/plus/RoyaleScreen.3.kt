/*
 * Renders the battle-royale overview panel from a RoyaleHud.State snapshot and the shared
 * RoyaleHud.rules object. Time is worked out locally: the seconds since the snapshot's receivedAt
 * are subtracted from its countdowns, so the values keep moving between updates. The phase string
 * picks the main card's caption, countdown, accent colour and timeline span, and decides which
 * markers the timeline draws. A flexible left column holds the timer and participation cards. A
 * fixed 320dp right column holds the summary stats, the team check driven by the rules flags, and
 * a static notice card.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.localSecond
import net.valdator.hud.client.hud.RoyaleHud

/**
 * A PlusScreenBase subclass that keeps no fields of its own; what it shows comes from the State
 * passed to Overview and from RoyaleHud.rules.
 */
class RoyaleScreen : PlusScreenBase() {

    /**
     * Every value here is recomputed on each composition from the snapshot and the current clock,
     * and nothing is remembered between passes.
     */
    @Composable
    private fun Overview(s: RoyaleHud.State) {
        // The ticking clock may lag behind wall time; take the later of the two.
        val now = maxOf(localSecond.current.value, System.currentTimeMillis())
        // Whole seconds since the snapshot arrived, floored at zero so that a snapshot stamped
        // ahead of the local clock cannot lengthen the countdowns; for example, receivedAt 10_000
        // and now 12_500 give 2.
        val elapsed = ((now - s.receivedAt) / 1000).coerceAtLeast(0)
        val rules = RoyaleHud.rules
        // Both flags are false when no rules are loaded, and teamOk only matters once the checked
        // flag is set, because the team card's when below tests teamKnown first.
        val teamKnown = rules != null && rules.evFlag("checked")
        val teamOk = rules != null && rules.evFlag("teamOk")
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives this column whatever width is left after the 320dp right column and
            // the 14dp gap.
            Column(
                Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // The Quad is destructured by position into caption, countdown text, accent and
                // timeline span in seconds. For REGISTRATION with left 300 and elapsed 20, the
                // value is clock(280) and the span is registrationMinutes*60. Any other phase
                // counts down startIn instead and passes a zero span.
                val (caption, value, accent, total) = when (s.phase) {
                    "REGISTRATION" -> Quad(
                        "До старта битвы", clock(s.left - elapsed), RoyalePurple,
                        s.registrationMinutes * 60L
                    )
                    "RUNNING" -> Quad(
                        "До конца битвы", clock(s.left - elapsed), RoyaleRed,
                        s.durationMinutes * 60L
                    )
                    else -> Quad(
                        "Следующая битва примерно через", clock(s.startIn - elapsed), RoyaleGold,
                        0L
                    )
                }
                // The timer card has an empty title and a fixed 190dp height, and its accent is
                // the phase colour chosen above.
                EvCard("", Modifier.fillMaxWidth().height(190.dp), accent) {
                    Text(
                        caption,
                        color = TextMuted,
                        fontSize = 11.sp,
                        modifier = Modifier.coords()
                    )
                    Text(
                        value,
                        color = accent,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.coords()
                    )
                    // Inside this lambda, elapsed is the parameter EvTimeline supplies, which
                    // shadows the outer snapshot-based elapsed. Every offset below is computed
                    // from it and from regStart and playersLeft as EvTimeline passes them.
                    EvTimeline(total, accent) { regStart, elapsed, playersLeft ->
                        when (s.phase) {
                            "REGISTRATION" -> {
                                // This marker is drawn only while regStart exceeds elapsed; with
                                // registrationMinutes 5 and elapsed 100 it sits at 200 on a
                                // 300-second span.
                                if (regStart > elapsed) {
                                    EvTimelineMarker(
                                        label = "игроки\nложатся",
                                        secondsAgo = s.registrationMinutes * 60L - elapsed,
                                        totalSeconds = s.registrationMinutes * 60L,
                                        color = RoyalePurple
                                    )
                                }
                                // This marker is always drawn during registration, at regStart
                                // minus elapsed, on the same registration-length span.
                                EvTimelineMarker(
                                    label = "последние\nлогофства",
                                    secondsAgo = regStart - elapsed,
                                    totalSeconds = s.registrationMinutes * 60L,
                                    color = RoyalePurple
                                )
                            }
                            "RUNNING" -> {
                                // playersLeft is nullable, so the survivor dot is skipped when
                                // EvTimeline gives no count; otherwise it shares its offset with
                                // the start dot below.
                                if (playersLeft != null) {
                                    EvTimelineDot(
                                        "$playersLeft\nвыжили",
                                        regStart - elapsed,
                                        s.durationMinutes * 60L,
                                        RoyaleRed
                                    )
                                }
                                EvTimelineDot(
                                    "начало\nбитвы",
                                    regStart - elapsed,
                                    s.durationMinutes * 60L,
                                    RoyalePurple
                                )
                                // The end dot takes the negated elapsed value as its offset, so it
                                // moves in step with the timeline's own elapsed.
                                EvTimelineDot(
                                    "конец\nбитвы",
                                    -elapsed,
                                    s.durationMinutes * 60L,
                                    RoyaleRed
                                )
                            }
                            else -> {
                                // In this branch the outer span passed to EvTimeline was 0, yet
                                // these dots and markers still pass durationMinutes*60 as their
                                // own total.
                                EvTimelineDot(
                                    "сейчас",
                                    -elapsed,
                                    s.durationMinutes * 60L,
                                    RoyaleGold
                                )
                                // The waiting marker needs a positive startIn; with startIn 600,
                                // registrationMinutes 5 and elapsed 30 its offset is 600 + 300 -
                                // 30 = 870.
                                if (s.startIn > 0L) {
                                    EvTimelineMarker(
                                        label = "ожидание\nигроков",
                                        secondsAgo = s.startIn + s.registrationMinutes * 60L -
                                            elapsed,
                                        totalSeconds = s.durationMinutes * 60L,
                                        color = RoyalePurple
                                    )
                                }
                                // This offset lies one full battle length beyond the now dot;
                                // durationMinutes 10 and elapsed 30 give -630.
                                EvTimelineDot(
                                    "последняя\nбитва",
                                    -elapsed - s.durationMinutes * 60L,
                                    s.durationMinutes * 60L,
                                    RoyaleRed
                                )
                            }
                        }
                    }
                }
                // weight(1f) lets this card take the column height left after the fixed 190dp
                // timer card and the spacing.
                EvCard("Участие", Modifier.fillMaxWidth().weight(1f)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(18.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Elimination is checked before phase, so an eliminated player never sees
                        // the in-game line; outside RUNNING and REGISTRATION, a player who is not
                        // eliminated gets an empty row.
                        if (s.eliminated) {
                            Text(
                                "Вы выбыли в этой битве. Ожидайте следующей.",
                                color = RoyaleRed,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.coords()
                            )
                        } else if (s.phase == "RUNNING" || s.phase == "REGISTRATION") {
                            Text(
                                "Вы в игре",
                                color = RoyaleMint,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.coords()
                            )
                        }
                    }
                }
            }
            // The right column has a fixed width, and its team card absorbs the leftover height
            // through weight(1f) between the fixed-height cards.
            Column(
                Modifier.width(320.dp).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // This is a fixed 110dp purple card whose column holds only the small
                // letter-spaced caption.
                EvCard("", Modifier.fillMaxWidth().height(110.dp), RoyalePurple) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Text(
                            "Время Cube",
                            color = TextFaint,
                            fontSize = 10.sp,
                            letterSpacing = 1.3.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.coords()
                        )
                    }
                }
                EvCard("Сводка", Modifier.fillMaxWidth().height(170.dp)) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // The counts are shown raw as players over maxPlayers, and the map speed
                        // gets a one-letter unit suffix.
                        EvStat("Участников:", "${s.players} / ${s.maxPlayers}")
                        EvStat("Скорость карты:", "${s.mapSpeed}с")
                    }
                }
                // The accent follows the same three states as the text below: null until the rules
                // report a check, then mint for a valid team and red otherwise.
                EvCard(
                    "Ваша команда", Modifier.fillMaxWidth().weight(1f),
                    if (teamKnown) if (teamOk) RoyaleMint else RoyaleRed else null
                ) {
                    Column(
                        Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The branch order matters: an unchecked team shows the hint even if a
                        // stale teamOk flag is present.
                        when {
                            !teamKnown -> {
                                Text(
                                    "Не смо́трю ростера — наденьте командность, чтобы проверить.",
                                    color = TextMuted,
                                    fontSize = 11.sp,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.coords()
                                )
                            }
                            teamOk -> {
                                Text(
                                    "Команда валидна для правил",
                                    color = RoyaleMint,
                                    fontSize = 11.sp,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.coords()
                                )
                            }
                            else -> {
                                // This reads RoyaleHud.rules again rather than the local copy.
                                // orEmpty covers missing rules or a missing reason, and ifBlank
                                // swaps an empty or whitespace-only reason for the fixed fallback
                                // text.
                                val reason = RoyaleHud.rules?.asString("reason").orEmpty()
                                    .ifBlank { "размер не подходит" }
                                // maxLines 5 keeps a long reason from overflowing the card.
                                Text(
                                    reason,
                                    color = RoyaleRed,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Medium,
                                    maxLines = 5,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.coords()
                                )
                            }
                        }
                    }
                }
                // The static notice card has a fixed 96dp height and a red accent, and it reads no
                // state.
                EvCard("", Modifier.fillMaxWidth().height(96.dp), RoyaleRed) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            "В этот раз",
                            color = TextMuted,
                            fontSize = 11.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.coords()
                        )
                        Text(
                            "Названия игроков, уровень игроков, количество хп. Алмазный инвентарь!",
                            color = RoyaleRed,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            lineHeight = 17.sp,
                            modifier = Modifier.coords()
                        )
                    }
                }
            }
        }
    }

    /**
     * Quad is a positional four-value holder for the phase when above; being a data class gives it
     * component1 to component4, which the destructuring declaration needs. Its field types fix the
     * order: caption, countdown text, accent colour, span in seconds.
     */
    private data class Quad(val first: String, val second: String, val third: Color, val fourth: Long)
}
