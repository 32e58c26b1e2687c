/*
 * The battle royale screen, opened by a "royale_screen" packet (overview) or a "royale_rules" one
 * (team tab). It is a modal with a tab bar (overview, team, bans, rules, plus members and points)
 * over RoyaleHud.state and RoyaleHud.rules, and a footer with the phase and a glow toggle. Its
 * buttons send the "br ..." chat commands; opening it, or a tab that needs the rules, sends
 * "br rules" while the rules are not loaded yet. Countdowns subtract the seconds elapsed since the
 * state arrived. Also holds the Royale colours and the command and clock helpers.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.minecraft.class_310
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.LocalSecond
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.localSecond
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

class RoyaleScreen(private val startOnTeam: Boolean = false) : PlusScreenBase(1200f, 800f) {

    /**
     * The initial tab is TEAM when startOnTeam is true, otherwise OVERVIEW.
     */
    private var tab by mutableStateOf(if (startOnTeam) RoyaleTab.TEAM else RoyaleTab.OVERVIEW)

    private fun go(next: RoyaleTab) {
        tab = next
        // Reset on every switch, even when the chosen tab is already current.
        pageStartedAt = System.currentTimeMillis()
        // These three tabs trigger the request. Once rules is non-null no further command is sent,
        // but switching again before a reply arrives sends it again.
        if ((next == RoyaleTab.TEAM || next == RoyaleTab.BANS || next == RoyaleTab.RULES) && RoyaleHud.rules == null) {
            command("br rules")
        }
    }

    override fun onOpened() {
        // Ask the server for the rules if they haven't been loaded yet.
        if (RoyaleHud.rules == null) command("br rules")
    }

    @Composable
    override fun content() {
        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
        Column(Modifier.fillMaxSize()) {
            Modal(Modifier.weight(1f), title = "IZVID ROYALE", right = {
                if (state()?.phase == "RUNNING") StatusDot("#ff5a5a", "dim", "LIVE")
            }) {
                Column(Modifier.fillMaxSize().padding(bottom = 16.dp)) {
                    // The state is read once so the joined banner and the overview tab use the
                    // same snapshot.
                    val s = state()
                    if (s?.joined == true) JoinedReady()
                    NavBar(
                        tabs = listOf("OVERVIEW" to "ОБЗОР", "TEAM" to "МОЯ КОМАНДА", "BANS" to "РЕКОМЕНДАЦИИ", "RULES" to "ПРАВИЛА", "MEMBERS" to "УЧАСТНИКИ", "POINTS" to "ТОЧКИ"),
                        current = tab.name,
                        onChange = { go(RoyaleTab.valueOf(it)) },
                    )
                    CubeDivider()
                    when (tab) {
                        RoyaleTab.OVERVIEW -> OverviewTab(s)
                        RoyaleTab.TEAM -> TeamTab()
                        RoyaleTab.BANS -> BansTab()
                        RoyaleTab.RULES -> RulesTab()
                        RoyaleTab.MEMBERS -> s?.let { Members(it) }
                        RoyaleTab.POINTS -> s?.let { Points(it) }
                    }
                }
            }
            FooterBar(left = { state()?.let { PhaseChip(it.phase, phaseTitle(it)) } }, right = { ToggleChip("GLOW", glow) })
        }
        }
    }

    /**
     * A null state or any unlisted phase falls through to the waiting title.
     */
    private fun phaseTitle(s: RoyaleHud.State?): String = when (s?.phase) {
        "REGISTRATION" -> "Идёт регистрация"
        "RUNNING" -> "Битва идёт"
        else -> "Ожидание следующей битвы"
    }

    // ── Верхняя полоса: бренд, фаза, вкладки и кнопка закрытия ──

    @Composable
    private fun TopBar(s: RoyaleHud.State?) {
        Row(
            Modifier.fillMaxWidth().height(48.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Бренд — маленькая пилюля слева
            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The thin purple stripe sits beside the two-line title, which is made up of a
                // bold heading and a muted subtitle.
                Box(
                    Modifier.width(5.dp).height(38.dp)
                        .background(RoyalePurple, RoundedCornerShape(2.dp)),
                )
                Column {
                    Text(
                        "КОРОЛЕВСКАЯ БИТВА", color = CubeStyle.text, fontSize = 18.sp, lineHeight = 22.sp,
                        fontWeight = FontWeight.Bold, letterSpacing = 2.sp,
                    )
                    Text(
                        "Битва покемонов для всех игроков", color = CubeStyle.muted, fontSize = 9.sp, lineHeight = 12.sp,
                    )
                }
            }
            // With a null state both flags are false, so the pill falls back to gold. RUNNING
            // picks red and REGISTRATION picks mint.
            val running = s?.phase == "RUNNING"; val reg = s?.phase == "REGISTRATION"
            SPill(
                phaseTitle(s).uppercase(),
                if (running) RoyaleRed else if (reg) RoyaleMint else RoyaleGold,
            )
            for (t in RoyaleTab.entries) {
                // The third argument marks the tab equal to tab as selected. The last argument is
                // 112 for BANS and MEMBERS and 104 for every other tab, and a click calls go(t).
                PlusTab(
                    t.title, t.icon, tab == t, RoyalePurple, 0,
                    when (t) { RoyaleTab.BANS, RoyaleTab.MEMBERS -> 112; else -> 104 },
                ) { go(t) }
            }
            CubeButton("Закрыть", "close") {
                // The click sound plays first, then the client call with null dismisses the open
                // screen.
                UiSounds.play(UiSounds.Kind.CLICK); class_310.method_1551().method_1507(null)
            }
        }
    }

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
                    // Inside this lambda, elapsed is the outer snapshot-based elapsed. Every
                    // offset below is computed from it, from regStart as EvTimeline passes it and
                    // from the survivor count.
                    EvTimeline(total, accent) { regStart, _, left ->
                        val playersLeft = left ?: s.alive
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
                                // no count is known; otherwise it shares its offset with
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
                                // moves in step with the snapshot's elapsed.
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
                                val reason = RoyaleHud.rules?.evStr("reason").orEmpty()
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

    @Composable
    private fun Members(s: RoyaleHud.State) {
        // Players still in the game first, then those out, then the disqualified.
        val order = listOf("ALIVE", "REGISTERED", "OUT", "DISQ")
        // A status missing from order gets index -1 and so sorts before ALIVE; sortedBy is stable,
        // so players with equal status keep their order from s.list.
        val sorted = s.list.sortedBy { order.indexOf(it.status) }

        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // REGISTERED counts as still in the game alongside ALIVE; weight 1f gives each of
                // the three facts a third of the row.
                EvFact("В игре", s.list.count { it.status == "ALIVE" || it.status == "REGISTERED" }.toString(), RoyaleMint, Modifier.weight(1f))
                EvFact("Проиграли", s.list.count { it.status == "OUT" }.toString(), RoyaleRed, Modifier.weight(1f))
                EvFact("Дисквалифицированы", s.list.count { it.status == "DISQ" }.toString(), RoyaleGrey, Modifier.weight(1f))
            }
            if (sorted.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Пока никто не записался.", color = CubeStyle.muted, fontSize = 12.sp) }
            } else {
                // Weight 1f lets the list take the height left under the fact row.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    listItems(sorted, s, this)
                }
            }
        }
    }

    // Draws the royale event card and either an empty-state message or the
    // scrollable list of points and events.
    @Composable
    private fun Points(s: RoyaleHud.State) {
        // Taking the larger of the LocalSecond value and the system clock keeps now from lagging
        // behind real time.
        val now = maxOf(LocalSecond.current.value.toLong(), System.currentTimeMillis())
        // Integer division truncates: receivedAt 10000 and now 12500 give elapsed 2;
        // coerceAtLeast(0) stops a receivedAt ahead of now from going negative.
        val elapsed = ((now - s.receivedAt) / 1000).coerceAtLeast(0)
        // Remembered so it survives recomposition and is shared by every list row through
        // pointsItems.
        val copied = remember { mutableStateOf<String?>("") }
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The card's lambda receives the modifier p, which the Row must apply to get the
            // card's layout.
            EvCard("", Modifier.fillMaxWidth().height(70.dp), RoyaleGold) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Mdi("castle.png", tint = RoyaleGold, size = 22.dp)
                    Spacer(Modifier.width(2.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            RTL.fix("Состояние"),
                            style = Typ.Body,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(RTL.fix("Последнее событие"), style = Typ.Body, fontSize = 8.sp)
                    }
                    Spacer(Modifier.width(8.dp))
                }
            }
            // The empty state is shown only when both lists are empty; one entry in either shows
            // the list.
            if (s.points.isEmpty() && s.events.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Only a phase of exactly "RUNNING" gets the first message; any other phase
                    // gets the second.
                    Text(
                        if (s.phase == "RUNNING")
                            "Пока ничего не произошло. Все события арены с координатами появятся здесь."
                        else
                            "События и точки появятся во время битвы.",
                        color = CubeStyle.muted,
                        fontSize = 12.sp,
                    )
                }
            } else {
                // weight(1f) gives the list the height left under the card; pointsItems adds its
                // rows through this LazyListScope.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) { pointsItems(s, elapsed, copied, this) }
            }
        }
    }

    @Composable
    private fun royaleContent() {
        // Copied into a local val so that the null check below smart-casts s for every tab branch,
        // and the top bar and all branches use the same snapshot.
        val s = RoyaleHud.state
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))))
        ) {
            AmbientParticles(RoyalePurple, 22)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    Modifier.width(980.dp).height(644.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    TopBar(s)
                    // weight(1f) gives this box the height that the 644 dp column has left after
                    // the top bar and the 10 dp spacing, so the tab pages fill the rest.
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        // State not loaded yet: show a placeholder instead of the tab content
                        if (s == null) {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Text("Загружаем данные…", color = CubeStyle.muted, fontSize = 12.sp)
                            }
                        } else when (tab) {
                            RoyaleTab.OVERVIEW -> Overview(s)
                            // The team page gets a callback that calls command with "br check"
                            // instead of sending it itself.
                            RoyaleTab.TEAM -> RoyaleTeamPage(RoyaleHud.rules) { command("br check") }
                            RoyaleTab.BANS -> RoyaleBanListPage(RoyaleHud.rules)
                            RoyaleTab.RULES -> RoyaleRulesPage(RoyaleHud.rules, generalRules(s))
                            RoyaleTab.MEMBERS -> Members(s)
                            RoyaleTab.POINTS -> Points(s)
                        }
                    }
                }
            }
        }
    }

    // Overview card content for the current round phase: hint text plus the matching actions.
    @Composable
    private fun ColumnScope.overviewEvCardContent(state: RoyaleHud.State) {
        // Phase matching is exact and case-sensitive. Any value other than REGISTRATION or
        // RUNNING, including an empty string, falls through to the announcement hint.
        when (state.phase) {
            "REGISTRATION" -> {
                // A joined player sees only the leave button. The join and check buttons appear
                // only when joined is false.
                if (state.joined) {
                    Text(
                        "Вы записаны и находитесь на арене. Не выходите с сервера до старта.",
                        color = RoyaleMint,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 15.sp
                    )
                    // Кнопка выхода из регистрации
                    SButton("Выйти из регистрации",
                        Modifier.fillMaxWidth(), "close", primary = false,
                        height = 40.dp) { command("br leave") }
                } else {
                    Text(
                        "При регистрации проверяются команда (бан-лист и лимиты) и пустой инвентарь вместе с аксессуарами.",
                        color = CubeStyle.muted,
                        fontSize = 11.sp,
                        lineHeight = 14.sp
                    )
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        val needCount = state.needPokemon
                        // With needPokemon 3, a pokemon count of 3 enables joining. A count of 2
                        // disables the button and its label shows the required number instead.
                        val canJoin = state.pokemon >= needCount

                        // Both buttons use weight(1f), so they split the row width equally after
                        // the 10 dp gap.
                        SButton(
                            if (canJoin) "Участвовать" else "Нужно $needCount покемонов",
                            Modifier.weight(1f),
                            "check",
                            enabled = canJoin,
                            height = 42.dp,
                            accent = RoyaleMint
                        ) { command("br join") }
                        SButton("Проверить команду",
                            Modifier.weight(1f), "shield", primary = false,
                            height = 42.dp, accent = RoyalePurple) {
                            // go is called before command, so the tab switch is requested before
                            // the check command is sent.
                            go(RoyaleTab.TEAM); command("br check")
                        }
                    }
                }
            }
            "RUNNING" -> {
                // Any status outside OUT, DISQ and ALIVE, including an empty one, gets the
                // non-participant text.
                val statusHint = when (state.status) {
                    "OUT" -> "Вы выбыли из битвы."
                    "DISQ" -> "Вы дисквалифицированы."
                    "ALIVE" -> "Вы в битве. Нажмите R на другого игрока, чтобы начать бой."
                    else -> "Вы не участвуете в этой битве."
                }
                Text(statusHint, color = CubeStyle.text, fontSize = 13.sp, lineHeight = 16.sp)
            }
            else -> {
                Text(
                    "Следите за анонсами в чате: за полчаса до регистрации придёт первое сообщение. Заранее посмотрите правила и проверьте команду.",
                    color = CubeStyle.muted,
                    fontSize = 11.sp,
                    lineHeight = 14.sp
                )
                // This button does the same as the registration-phase check button, but here it is
                // full-width because it is the only button.
                SButton("Проверить команду",
                    Modifier.fillMaxWidth(), "shield", height = 40.dp,
                    accent = RoyalePurple) { go(RoyaleTab.TEAM); command("br check") }
            }
        }
    }

    /**
     * Must be called inside a Column because it extends ColumnScope. Each tile has weight 1f, so
     * tiles in a row share its width equally after the 8 dp gaps.
     */
    @Composable
    private fun ColumnScope.overviewStats(state: RoyaleHud.State) {
        // Два ряда мини-блоков: игроки и покемоны, затем длительность битвы и формат.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // In phase "RUNNING" this tile shows only the alive count, e.g. "5 жив.". In any other
            // phase it shows joined against required players, e.g. 3 of 8 gives "3/8".
            EvFact(
                "Игроков",
                if (state.phase == "RUNNING") "${state.alive} жив." else "${state.players}/${state.need}",
                RoyaleMint,
                Modifier.weight(1f),
            )
            // Turns mint once the count reaches the requirement, so 6/6 is mint and 5/6 is red.
            EvFact(
                "Покемонов",
                "${state.pokemon}/${state.needPokemon}",
                if (state.pokemon >= state.needPokemon) RoyaleMint else RoyaleRed,
                Modifier.weight(1f),
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            EvFact(
                "Битва",
                "${state.durationMinutes} мин",
                RoyaleGold,
                Modifier.weight(1f),
            )
            // Always shows the same format text and ignores the state.
            EvFact(
                "Формат",
                "Двойные",
                RoyalePurple,
                Modifier.weight(1f),
            )
        }
    }

    /** Team-check card on the overview tab: verdict text and links to the team and ban-list tabs. */
    @Composable
    private fun ColumnScope.TeamCheckContent(teamKnown: Boolean, teamOk: Boolean) {
        // Unknown is tested first, so teamOk counts only once teamKnown is true; red is used only
        // for a checked team that fails.
        Text(
            if (!teamKnown) "Команда ещё не проверена. Проверка покажет нарушения бан-листа и лимитов."
            else if (teamOk) "Команда подходит под правила формата."
            else "В команде есть нарушения, подробности на вкладке «Команда».",
            color = if (teamKnown && !teamOk) RoyaleRed else CubeStyle.text,
            fontSize = 11.sp,
            lineHeight = 14.sp
        )
        // The weighted spacer takes the leftover height, pushing both buttons to the bottom of the
        // column.
        Spacer(Modifier.weight(1f))
        SButton("Открыть команду", Modifier.fillMaxWidth(), "shield", false, height = 36.dp,
            onClick = { go(RoyaleTab.TEAM) })
        SButton("Бан-лист", Modifier.fillMaxWidth(), "close", false, height = 36.dp, accent = RoyaleRed,
            onClick = { go(RoyaleTab.BANS) })
    }

    /** Member list, one row per person keyed by name. */
    private fun LazyListScope.memberItems(sorted: List<RoyaleHud.Person>) {
        // Names must be unique here, because a lazy list needs distinct keys.
        items(sorted, key = { it.name }) { p ->
            Text(p.name, color = CubeStyle.text, fontSize = 11.sp)
        }
    }

    /** Point list followed by the event feed, when there are events. */
    private fun LazyListScope.pointItems(s: RoyaleHud.State) {
        // The "p" prefix keeps point keys apart from the "e" event keys and "feed-title"; for
        // example, kind "camp", x 10 and z -5 give "pcamp10-5".
        items(s.points, key = { "p" + it.kind + it.x + it.z }) { p ->
            Text(p.kind + " " + p.x + " " + p.z, color = CubeStyle.text, fontSize = 11.sp)
        }
        // The header is emitted only when there are events, so an empty feed shows nothing.
        if (s.events.isNotEmpty()) {
            item(key = "feed-title") {
                Text("События", color = CubeStyle.textDim, fontSize = 11.sp)
            }
            // Because ago is part of the key, a change in ago makes Compose treat the row as a new
            // item.
            items(s.events, key = { "e" + it.kind + it.x + it.y + it.z + it.text.hashCode() + it.ago }) { e ->
                Text(e.text, color = CubeStyle.text, fontSize = 11.sp)
            }
        }
    }


    private fun state(): RoyaleHud.State? = RoyaleHud.state

    /** Footer toggle: the modal's glowing frame. */
    private val glow = mutableStateOf(true)

    /** Rules lines that follow from the state's own numbers. */
    private fun generalRules(s: RoyaleHud.State?): List<String> = if (s == null) emptyList() else listOf(
        "Регистрация длится ${s.registrationMinutes} мин, битва ${s.durationMinutes} мин.",
        "Для старта нужно не меньше ${s.need} игроков.",
        "В команде должно быть ${s.needPokemon} покемонов.",
    )

    /** Member rows, one RoyaleMemberItemContent row per person keyed by name. */
    private fun listItems(sorted: List<RoyaleHud.Person>, s: RoyaleHud.State, scope: LazyListScope) {
        val row = RoyaleMemberItemContent(sorted, s)
        scope.items(sorted.size, key = { sorted[it].name }) { i -> with(row) { invoke(i) } }
    }

    /** Point rows, then the event feed under its title. */
    private fun pointsItems(s: RoyaleHud.State, elapsed: Long, copied: MutableState<String?>, scope: LazyListScope) {
        val point = RoyaleScreenPointsItemContent(s.points, elapsed, copied)
        scope.items(
            s.points.size,
            key = RoyaleScreenPointsKeyIndex({ "p" + it.kind + it.x + it.z }, s.points),
            contentType = RoyaleScreenPointsContentTypeIndex(RoyaleScreenPointsNullSpan, s.points),
        ) { i -> point(this, i) }
        if (s.events.isNotEmpty()) {
            scope.item(key = "feed-title") { Text("События", color = CubeStyle.textDim, fontSize = 11.sp) }
            val feed = RoyalePointsItem(s.events, elapsed, copied)
            scope.items(s.events.size, key = { val e = s.events[it]; "e" + e.kind + e.x + e.y + e.z + e.text.hashCode() + e.ago }) { i ->
                with(feed) { invoke(i) }
            }
        }
    }

    @Composable
    private fun Modal(modifier: Modifier, title: String, right: @Composable () -> Unit, content: @Composable () -> Unit) {
        val shape = RoundedCornerShape(14.dp)
        Column(
            modifier.fillMaxWidth().padding(16.dp).clip(shape).background(Color(0xEE0B0F14), shape)
                .border(if (glow.value) 2.dp else 1.dp, if (glow.value) RoyalePurple else CubeStyle.border, shape)
                .padding(horizontal = 16.dp, vertical = 10.dp),
        ) {
            Row(Modifier.fillMaxWidth().height(40.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = CubeStyle.text, fontSize = 18.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
                Spacer(Modifier.width(12.dp))
                right()
                Spacer(Modifier.weight(1f))
                CubeButton("Закрыть", "close") { UiSounds.play(UiSounds.Kind.CLICK); class_310.method_1551().method_1507(null) }
            }
            content()
        }
    }

    @Composable
    private fun NavBar(tabs: List<Pair<String, String>>, current: String, onChange: (String) -> Unit) {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for ((id, label) in tabs) PlusTab(label, RoyaleTab.valueOf(id).icon, id == current, RoyalePurple, 0, 170) { onChange(id) }
        }
    }

    @Composable
    private fun OverviewTab(s: RoyaleHud.State?) {
        if (s == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Загружаем данные…", color = CubeStyle.muted, fontSize = 12.sp)
            }
            return
        }
        Column(Modifier.fillMaxSize().padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(Modifier.fillMaxWidth().height(150.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                EvCard(phaseTitle(s), Modifier.weight(1f).fillMaxHeight(), RoyalePurple) { overviewEvCardContent(s) }
                Column(Modifier.width(420.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { overviewStats(s) }
            }
            Box(Modifier.weight(1f).fillMaxWidth()) { Overview(s) }
        }
    }

    @Composable
    private fun TeamTab() = RoyaleTeamPage(RoyaleHud.rules) { command("br check") }

    @Composable
    private fun BansTab() = RoyaleBanListPage(RoyaleHud.rules)

    @Composable
    private fun RulesTab() = RoyaleRulesPage(RoyaleHud.rules, generalRules(state()))

    @Composable
    private fun FooterBar(left: @Composable () -> Unit, right: @Composable () -> Unit) {
        Row(Modifier.fillMaxWidth().height(40.dp).padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            left()
            Spacer(Modifier.weight(1f))
            right()
        }
    }

    @Composable
    private fun PhaseChip(phase: String, title: String) =
        SPill(title.uppercase(), if (phase == "RUNNING") RoyaleRed else if (phase == "REGISTRATION") RoyaleMint else RoyaleGold)

    /** A chip that flips its state on click. */
    @Composable
    private fun ToggleChip(label: String, on: MutableState<Boolean>) {
        SPill(label + if (on.value) ": ВКЛ" else ": ВЫКЛ", if (on.value) RoyalePurple else RoyaleGrey,
            Modifier.clickable { UiSounds.play(UiSounds.Kind.CLICK); on.value = !on.value }, solid = on.value)
    }
}


internal val RoyalePurple = Color(0xFFC77DFF)
internal val RoyaleRed = Color(0xFFFF5964)
internal val RoyaleMint = Color(0xFF59E0A0)
internal val RoyaleGold = Color(0xFFFFD166)
internal val RoyaleGrey = Color(0xFF8A94A6)

internal val RoyaleCyan = Color(0xFF66CCFF)

/** Отправить команду серверу. */
internal fun command(text: String) {
    // With no handler the call returns before the sound plays, so nothing is played or sent.
    val handler = class_310.method_1551().method_1562() ?: return
    UiSounds.play(UiSounds.Kind.CONFIRM)
    handler.method_45730(text)
}

/** 65 → «1:05», 3661 → «1:01:01». */
internal fun clock(total: Long): String {
    // Negative values clamp to zero; for example, 7325 gives h=2, minutes 125/60=2 and seconds 5,
    // which is "2:02:05".
    val s = total.coerceAtLeast(0)
    val h = s / 3600
    return if (h > 0) "%d:%02d:%02d".format(h, (s % 3600) / 60, s % 60)
    else "%d:%02d".format(s / 60, s % 60)
}

private val TextMuted = CubeStyle.muted
private val TextFaint = CubeStyle.dim

/** Text slots of the overview keep their place in the card's column. */
private fun Modifier.coords(): Modifier = this

/** Right-to-left fix of a label; the labels here are left-to-right and stay as they are. */
private object RTL { fun fix(text: String): String = text }

private object Typ { val Body = TextStyle(color = CubeStyle.text) }

private fun hexColor(hex: String): Color = Color(0xFF000000 or hex.removePrefix("#").toLong(16))

/** An icon named after its image file. */
@Composable
private fun Mdi(file: String, tint: Color, size: androidx.compose.ui.unit.Dp) = CubeIcon(file.removeSuffix(".png"), tint, size)

/** A coloured dot with a label; "dim" draws the label muted. */
@Composable
private fun StatusDot(hex: String, style: String, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(Modifier.size(8.dp).background(hexColor(hex), CircleShape))
        Text(label, color = if (style == "dim") CubeStyle.muted else CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun JoinedReady() {
    val shape = RoundedCornerShape(10.dp)
    Row(
        Modifier.fillMaxWidth().clip(shape).background(RoyaleMint.copy(alpha = 0.12f), shape)
            .border(1.dp, RoyaleMint.copy(alpha = 0.5f), shape).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CubeIcon("check", RoyaleMint, 14.dp)
        Text("Вы записаны на битву. Не выходите с сервера до старта.", color = RoyaleMint, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun CubeDivider() = Box(Modifier.fillMaxWidth().height(1.dp).background(CubeStyle.border))

/**
 * The timeline of a span of [total] seconds: a track, with the markers that [content] draws over
 * it. content gets the span's start, the seconds elapsed on it and the survivors when known.
 */
@Composable
private fun EvTimeline(total: Long, accent: Color, content: @Composable (regStart: Long, elapsed: Long, playersLeft: Int?) -> Unit) {
    Box(Modifier.fillMaxWidth().height(48.dp)) {
        Box(Modifier.fillMaxWidth().padding(top = 4.dp).height(3.dp).background(accent.copy(alpha = 0.35f)))
        content(total, 0L, null)
    }
}

/** A label on the timeline, [secondsAgo] before the span's end. */
@Composable
private fun EvTimelineMarker(label: String, secondsAgo: Long, totalSeconds: Long, color: Color) =
    EvTimelinePoint(label, secondsAgo, totalSeconds, color, 3.dp)

@Composable
private fun EvTimelineDot(label: String, secondsAgo: Long, totalSeconds: Long, color: Color) =
    EvTimelinePoint(label, secondsAgo, totalSeconds, color, 10.dp)

@Composable
private fun EvTimelinePoint(label: String, secondsAgo: Long, totalSeconds: Long, color: Color, width: androidx.compose.ui.unit.Dp) {
    // A point past either end of the span sticks to that end.
    val at = if (totalSeconds > 0) (1f - secondsAgo.toFloat() / totalSeconds).coerceIn(0f, 1f) else 1f
    Row(Modifier.fillMaxWidth(at.coerceAtLeast(0.02f))) {
        Spacer(Modifier.weight(1f))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.width(width).height(10.dp).background(color, RoundedCornerShape(5.dp)))
            Text(label, color = color, fontSize = 8.sp, lineHeight = 9.sp, textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun EvStat(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, color = CubeStyle.muted, fontSize = 11.sp, modifier = Modifier.weight(1f))
        Text(value, color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun RulesColumn(content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().padding(top = 12.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

@Composable
private fun RulesLoading() = Text("Загружаем правила…", color = CubeStyle.muted, fontSize = 12.sp)

/** The team check: its verdict and reason from the rules, and the check button. */
@Composable
private fun RoyaleTeamPage(rules: JsonObject?, onCheck: () -> Unit) = RulesColumn {
    if (rules == null) RulesLoading() else {
        val checked = rules.evFlag("checked")
        val ok = rules.evFlag("teamOk")
        Text(
            if (!checked) "Команда ещё не проверена." else if (ok) "Команда подходит под правила формата."
            else rules.evStr("reason").ifBlank { "В команде есть нарушения." },
            color = if (!checked) CubeStyle.text else if (ok) RoyaleMint else RoyaleRed, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        )
        for (name in rules.evWords("team")) Text("• $name", color = CubeStyle.text, fontSize = 12.sp)
    }
    SButton("Проверить команду", Modifier.width(260.dp), "shield", height = 38.dp, accent = RoyalePurple, onClick = onCheck)
}

@Composable
private fun RoyaleBanListPage(rules: JsonObject?) = RulesColumn {
    if (rules == null) RulesLoading() else {
        val bans = rules.evWords("bans")
        if (bans.isEmpty()) Text("Бан-лист пуст.", color = CubeStyle.muted, fontSize = 12.sp)
        for (name in bans) Text("✕ $name", color = RoyaleRed, fontSize = 12.sp)
    }
}

@Composable
private fun RoyaleRulesPage(rules: JsonObject?, general: List<String>) = RulesColumn {
    for (line in general) Text("• $line", color = CubeStyle.text, fontSize = 12.sp)
    if (rules == null) RulesLoading() else for (line in rules.evWords("rules")) Text("• $line", color = CubeStyle.text, fontSize = 12.sp)
}
