/*
 * The live tournament window drawn by TournamentLiveScreen from one TournamentClientState
 * snapshot: a header with the phase and stage timer, the bracket (upper, lower and final rounds),
 * the viewer's actions, the leaderboard and, for an admin viewer, the admin actions. While the
 * viewer's draft is pending the draft takes the bracket's place, and a pending ready check shows
 * as a dialog over it, since mandatory screens never replace this one. Every button calls the
 * matching TournamentClientState action; confirmations, the busy indicator and server feedback
 * come from the same state.
 */
package net.valdator.hud.client.tournament

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import net.valdator.hud.client.ui.CubeBadge
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeIconButton
import net.valdator.hud.client.ui.CubePanel
import net.valdator.hud.client.ui.CubeProgressBar
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeSwitch
import net.valdator.hud.client.ui.cubeTextFieldColors

/**
 * How many tournament dialogs are in the composition; TournamentLiveScreen hides the Pokemon
 * previews while any is open. Compose state, so opening or closing one recomposes the screen.
 */
internal var openTournamentDialogs by mutableIntStateOf(0)

/** A missing key or JSON null reads as "". */
internal fun JsonObject.string(key: String): String =
    this[key]?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else "" } ?: ""

/**
 * Reads a primitive as a Long, and anything else reads as 0L. Gson parses numeric strings, so
 * "125" gives 125. A string that is not a number makes asLong throw, and runCatching turns that
 * into 0L as well.
 */
internal fun JsonObject.long(key: String): Long =
    this[key]?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() } ?: 0L

/**
 * Missing or non-primitive values read as false. For a string primitive, Gson's asBoolean is true
 * only for "true" in any case, so "yes" or "1" read as false.
 */
internal fun JsonObject.bool(key: String): Boolean =
    this[key]?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asBoolean }.getOrNull() } ?: false

/**
 * Gives an empty list when the key is absent or not an array, and drops array elements that are
 * not objects, JSON null among them.
 */
internal fun JsonObject.objects(key: String): List<JsonObject> =
    (this[key] as? JsonArray)?.filterIsInstance<JsonObject>() ?: emptyList()

/** The rounds under [key] ("rounds", "lowerRounds" or "finals"), each as its list of matches. */
internal fun JsonObject.rounds(key: String): List<Pair<JsonObject, List<JsonObject>>> =
    objects(key).map { it to it.objects("matches") }

/** The match with [id], looked up in the upper bracket, the lower bracket and the finals in turn. */
internal fun findMatch(state: JsonObject, id: String): JsonObject? {
    // A blank id can never match, so a match whose own id is missing or blank is never returned
    // for an empty activeMatch.
    if (id.isBlank()) return null
    // The sequence is lazy, so the search stops at the first match with the id. If the same id
    // appeared in two brackets, the upper bracket would win, then the lower, then the finals.
    return listOf("rounds", "lowerRounds", "finals").asSequence()
        .flatMap { state.rounds(it).asSequence() }
        .flatMap { it.second.asSequence() }
        .firstOrNull { it.string("id") == id }
}

/** "02:05" for 125 000 ms; negative time reads as zero. */
internal fun fmtTimer(millis: Long): String {
    // Integer division truncates, so 125 999 ms is still 125 s. A small negative value such as
    // -500 truncates to 0, and maxOf keeps larger negatives at 0.
    val seconds = maxOf(0L, millis / 1000L)
    // Minutes are not wrapped into hours. 3 700 000 ms is 3700 s, which shows as "61:40".
    return "%02d:%02d".format(seconds / 60, seconds % 60)
}

/**
 * Match statuses are compared in lower case, so "READY_CHECK" and "ready_check" read alike. Blank
 * or unknown statuses fall through to the waiting label.
 */
internal fun statusName(status: String): String = when (status.lowercase()) {
    "ready_check" -> "Подтвердите готовность"
    "arena_preparation" -> "Матч скоро начнётся"
    "battle_active" -> "Матч идёт"
    "finished", "done" -> "Завершён"
    else -> "Ожидает"
}

/**
 * Unlike statusName, phases are matched case-sensitively. Any other value, blank or "IDLE"
 * included, reads as no tournament.
 */
private fun phaseName(phase: String): String = when (phase) {
    "REGISTRATION" -> "Регистрация"
    "DRAFT" -> "Драфт"
    "RUNNING" -> "Идёт"
    "PAUSED", "RECOVERY" -> "Пауза"
    "FINISHED" -> "Завершён"
    "CANCELLED" -> "Отменён"
    else -> "Нет турнира"
}

/**
 * Uses the same keys as phaseName, so the badge's text and colour always change together. PAUSED
 * and RECOVERY share both.
 */
private fun phaseColor(phase: String): Color = when (phase) {
    "REGISTRATION" -> Color(0xFF6CA8FF)
    "DRAFT" -> Color(0xFFC29BFF)
    "RUNNING" -> Color(0xFFFFC34A)
    "PAUSED", "RECOVERY" -> Color(0xFFFFB84A)
    "FINISHED" -> Color(0xFF54D9A0)
    "CANCELLED" -> Color(0xFFFF6174)
    else -> Color(0xFF818999)
}

/** An admin dialog asked for from inside the window; TournamentRoot draws it over everything. */
private sealed interface AdminDialog

/**
 * Carries no data; the start form keeps its own choices in AdminStartDialog's remembered state.
 */
private object StartDialog : AdminDialog

/** Asks for a player name, then hands it to [onConfirm]. */
private class NameDialogRequest(val title: String, val hint: String, val onConfirm: (String) -> Unit) : AdminDialog

/** Plays the click sound, then runs the action. */
private fun act(action: () -> Unit) {
    TournamentSounds.click()
    action()
}

/**
 * The onPokemonPreview callback is only handed to the draft view. onClose is only wired to the
 * header's close button; it is not called on any state change.
 */
@Composable
fun TournamentRoot(
    state: JsonObject,
    onPokemonPreview: (String, String, Rect) -> Unit,
    onClose: () -> Unit,
) {
    // A coroutine ticks the clock every 250 ms, which recomposes the timers, progress bars and
    // ready check four times a second. produceState cancels the loop when the window leaves
    // composition.
    val now by produceState(System.currentTimeMillis()) {
        while (true) {
            delay(250)
            value = System.currentTimeMillis()
        }
    }
    val phase = state.string("phase")
    val admin = state.bool("admin")
    val draft = state["draft"] as? JsonObject
    // A new notice or error plays the result sound once.
    var adminDialog by remember { mutableStateOf<AdminDialog?>(null) }
    // Nested admin controls request a dialog by calling this function, which sets the window-level
    // state that the when block below draws.
    val open: (AdminDialog) -> Unit = { adminDialog = it }
    val feedbackAt = TournamentClientState.feedbackStartedAt()
    // Because the effect is keyed on the feedback start time, recomposition alone never replays
    // the sound; only a new start time restarts it. A value of 0 means there is no feedback.
    // Feedback that is already present when the window opens plays the sound once.
    LaunchedEffect(feedbackAt) { if (feedbackAt > 0) TournamentSounds.result() }

    BoxWithConstraints(Modifier.fillMaxSize().background(CubeStyle.scrim), contentAlignment = Alignment.Center) {
        // The window is capped at 1460 by 840 dp and centred. On a smaller screen it takes the
        // full available size.
        val width = maxWidth.coerceAtMost(1460.dp)
        val height = maxHeight.coerceAtMost(840.dp)
        Box(Modifier.width(width).height(height)) {
            Column(
                Modifier.fillMaxSize()
                    .background(CubeStyle.panel, RoundedCornerShape(12.dp))
                    .border(1.dp, CubeStyle.border, RoundedCornerShape(12.dp))
                    .padding(14.dp)
            ) {
                Header(state, phase, now, onClose)
                Spacer(Modifier.height(10.dp))
                Feedback(now)
                // weight(1f) gives this row all the height left after the header and the optional
                // feedback bar.
                Row(Modifier.fillMaxWidth().weight(1f)) {
                    Box(Modifier.weight(1f).fillMaxHeight()) {
                        // The draft takes the bracket's place for as long as the viewer has one.
                        if (phase == "DRAFT" && draft != null) {
                            DraftOverlay(draft, now, onPokemonPreview)
                        } else {
                            Bracket(state, admin, open)
                        }
                    }
                    Spacer(Modifier.width(12.dp))
                    // The side column has a fixed width of 300 dp and scrolls on its own when the
                    // viewer, leaderboard and admin panels overflow.
                    Column(
                        Modifier.width(300.dp).fillMaxHeight().verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        ViewerActions(state, phase)
                        Leaderboard(TournamentClientState.leaderboard())
                        if (admin) AdminActions(state, phase, open)
                    }
                }
            }
            // These are drawn after the Column inside the same Box, so they paint over the window.
            // Both dismiss paths clear the state, which removes the dialog and resets the dialog's
            // remembered fields.
            when (val dialog = adminDialog) {
                StartDialog -> AdminStartDialog { adminDialog = null }
                is NameDialogRequest -> NameDialog(dialog.title, dialog.hint, { adminDialog = null }, dialog.onConfirm)
                null -> {}
            }
            // Drawn last, so the ready check, team view, confirmation and busy indicator sit above
            // the admin dialogs as well.
            Dialogs(now)
        }
    }
}

@Composable
private fun Header(state: JsonObject, phase: String, now: Long, onClose: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        CubeIcon("trophy", CubeStyle.gold, 26.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    state.string("formatName").ifBlank { "Турнир" },
                    color = CubeStyle.text, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.width(10.dp))
                CubeBadge(phaseName(phase), phaseColor(phase))
            }
            val deadline = state.long("stageDeadlineAt")
            val winner = state.string("lastWinner")
            // While the deadline is in the future, the countdown wins over the champion line. For
            // example, with the deadline 90 000 ms ahead, the line shows "До конца этапа: 01:30".
            // After the deadline, the champion shows only if the phase is FINISHED and a winner is
            // set.
            val line = when {
                deadline > now -> "До конца этапа: " + fmtTimer(deadline - now)
                phase == "FINISHED" && winner.isNotBlank() -> "Чемпион: $winner"
                else -> ""
            }
            // A blank line leaves out the Text entirely, so the header does not keep an empty row.
            if (line.isNotEmpty()) Text(line, color = CubeStyle.muted, fontSize = 11.sp)
        }
        // Refresh plays the click sound through act; close below calls onClose directly, without
        // the sound.
        CubeIconButton("refresh", "Обновить") { act { TournamentClientState.refresh() } }
        Spacer(Modifier.width(6.dp))
        CubeIconButton("x", "Закрыть") { onClose() }
    }
}

/** The last notice or error, with a bar that runs out when it expires; a click dismisses it. */
@Composable
private fun Feedback(now: Long) {
    val error = TournamentClientState.error()
    val notice = TournamentClientState.notice()
    // An error takes precedence over a notice, and the colour follows the same choice.
    val text = error.ifBlank { notice }
    if (text.isBlank()) return
    val color = if (error.isNotBlank()) CubeStyle.danger else CubeStyle.success
    val start = TournamentClientState.feedbackStartedAt()
    val end = TournamentClientState.feedbackExpiresAt()
    // This is the fraction of the feedback's lifetime left. For example, start 1000, end 6000 and
    // now 3500 give 2500 / 5000 = 0.5. An empty or inverted span gives 0.
    val left = if (end > start) (end - now).toFloat() / (end - start) else 0f
    Column(
        Modifier.fillMaxWidth().padding(bottom = 10.dp)
            .background(color.copy(alpha = 0.16f), RoundedCornerShape(8.dp))
            .border(1.dp, color, RoundedCornerShape(8.dp))
            .clickable { TournamentClientState.dismissFeedback() }
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Text(text, color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        CubeProgressBar(left, color, height = 3.dp)
    }
}

@Composable
private fun Bracket(state: JsonObject, admin: Boolean, open: (AdminDialog) -> Unit) {
    // Brackets with no rounds are dropped, so a single-elimination state shows only the sections
    // that exist.
    val sections = listOf(
        "Основная сетка" to state.rounds("rounds"),
        "Нижняя сетка" to state.rounds("lowerRounds"),
        "Финал" to state.rounds("finals"),
    ).filter { it.second.isNotEmpty() }
    // With no rounds in any bracket, a placeholder replaces the bracket.
    if (sections.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Сетка появится, когда турнир начнётся", color = CubeStyle.muted, fontSize = 13.sp)
        }
        return
    }
    // Manual mode changes the admin controls on each player line: the win button becomes an
    // override, and a replace button appears.
    val manual = state.string("mode") == "manual"
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        sections.forEach { (title, rounds) ->
            Text(title, color = CubeStyle.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Each section scrolls sideways on its own, with every round drawn as a fixed 230 dp
            // column.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                rounds.forEachIndexed { index, (round, matches) ->
                    Column(Modifier.width(230.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A round without a name is labelled by its 1-based position, so index 0
                        // reads "Раунд 1".
                        Text(round.string("name").ifBlank { "Раунд ${index + 1}" }, color = CubeStyle.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        matches.forEach { MatchCard(state, it, admin, manual, open) }
                    }
                }
            }
        }
    }
}

@Composable
private fun MatchCard(state: JsonObject, match: JsonObject, admin: Boolean, manual: Boolean, open: (AdminDialog) -> Unit) {
    val id = match.string("id")
    val viewer = state.string("viewerId")
    val active = id.isNotBlank() && id == state.string("activeMatch")
    val mine = viewer.isNotBlank() && (viewer == match.string("p1Id") || viewer == match.string("p2Id"))
    // A match the viewer plays in takes the viewer colour even when it is also the active match. A
    // match that is neither gets no accent, so the panel is drawn plain.
    val accent = when {
        mine -> Color(0xFFC29BFF)
        active -> Color(0xFF6CA8FF)
        else -> null
    }
    CubePanel(Modifier.fillMaxWidth(), accent) {
        Column {
            PlayerLine(state, match, "p1", admin, manual, open)
            Spacer(Modifier.height(4.dp))
            PlayerLine(state, match, "p2", admin, manual, open)
            Spacer(Modifier.height(4.dp))
            Text(statusName(match.string("status")), color = accent ?: CubeStyle.muted, fontSize = 10.sp)
            // Select and replay need a match id and at least one seated player, so empty future
            // slots carry no admin buttons.
            if (admin && id.isNotBlank() && (match.string("p1Id").isNotBlank() || match.string("p2Id").isNotBlank())) {
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    CubeButton("Выбрать", modifier = Modifier.weight(1f), height = 24.dp) { act { TournamentClientState.selectMatch(id) } }
                    CubeButton("Переиграть", modifier = Modifier.weight(1f), height = 24.dp) { act { TournamentClientState.replayMatch(id) } }
                }
            }
        }
    }
}

/** One side of a match: a click shows that player's team; admins also get winner and kick buttons. */
@Composable
private fun PlayerLine(state: JsonObject, match: JsonObject, side: String, admin: Boolean, manual: Boolean, open: (AdminDialog) -> Unit) {
    // The side prefix selects the keys: "p1" reads "p1Id" for the id and "p1" for the display
    // name.
    val playerId = match.string(side + "Id")
    val name = match.string(side).ifBlank { "—" }
    // Both checks require a non-blank id, so an empty slot never counts as the winner or as the
    // viewer just because the other value is blank too.
    val winner = playerId.isNotBlank() && playerId == match.string("winnerId")
    val me = playerId.isNotBlank() && playerId == state.string("viewerId")
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            name,
            Modifier.weight(1f).clickable(enabled = playerId.isNotBlank()) { act { TournamentClientState.requestTeam(playerId) } },
            color = if (winner) CubeStyle.gold else if (me) CubeStyle.text else CubeStyle.textSoft,
            fontSize = 12.sp, fontWeight = if (winner || me) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
        if (winner) CubeIcon("trophy", CubeStyle.gold, 12.dp)
        if (admin && playerId.isNotBlank()) {
            val matchId = match.string("id")
            // In manual mode a win is recorded as an override; otherwise the match is resolved
            // with this player as winner.
            AdminMini("Победа") {
                if (manual) TournamentClientState.manualOverride(matchId, playerId)
                else TournamentClientState.resolve(matchId, playerId, true)
            }
            if (manual) AdminMini("Замена") {
                // The replacement name is asked for in a NameDialog drawn by TournamentRoot. Only
                // a confirmed, non-blank name reaches manualReplace.
                open(NameDialogRequest("Заменить «$name»", "Ник нового участника") { TournamentClientState.manualReplace(playerId, it) })
            }
            AdminMini("Искл.") { TournamentClientState.adminKick(playerId, name) }
        }
    }
}

@Composable
private fun AdminMini(label: String, onClick: () -> Unit) {
    Text(
        label,
        Modifier.padding(start = 4.dp)
            .background(CubeStyle.raised, RoundedCornerShape(4.dp))
            .clickable { act(onClick) }
            .padding(horizontal = 4.dp, vertical = 1.dp),
        color = CubeStyle.muted, fontSize = 9.sp
    )
}

@Composable
private fun ViewerActions(state: JsonObject, phase: String) {
    val registered = state.bool("registered")
    val busy = TournamentClientState.busy()
    val active = findMatch(state, state.string("activeMatch"))
    val viewer = state.string("viewerId")
    // The viewer counts as in the active match only by id, and a blank viewer id never does.
    val inActive = active != null && viewer.isNotBlank() &&
        (viewer == active.string("p1Id") || viewer == active.string("p2Id"))
    CubePanel(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(if (registered) "Вы участвуете" else "Вы не участвуете", color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            if (active != null) {
                Text(active.string("p1") + "  —  " + active.string("p2"), color = CubeStyle.muted, fontSize = 11.sp)
                Text(statusName(active.string("status")), color = CubeStyle.muted, fontSize = 10.sp)
            }
            // Join and leave exist only during registration, and which one is offered follows the
            // registered flag.
            if (phase == "REGISTRATION") {
                if (registered) {
                    CubeButton("Покинуть турнир", icon = "x", danger = true, enabled = !busy, modifier = Modifier.fillMaxWidth()) { act { TournamentClientState.leave() } }
                } else {
                    CubeButton("Участвовать", icon = "swords", selected = true, enabled = !busy, modifier = Modifier.fillMaxWidth()) { act { TournamentClientState.join() } }
                }
            }
            // The ready button follows the same pending flag that opens the ready-check dialog, so
            // the viewer can answer from either.
            if (TournamentClientState.readyCheckPending()) {
                CubeButton("Я готов", icon = "zap", selected = true, enabled = !busy, modifier = Modifier.fillMaxWidth()) { act { TournamentClientState.ready() } }
            }
            // Spectating is offered only for an active match the viewer is not playing in.
            if (active != null && !inActive) {
                CubeButton("Смотреть матч", icon = "globe", enabled = !busy, modifier = Modifier.fillMaxWidth()) { act { TournamentClientState.spectate() } }
            }
        }
    }
}

@Composable
private fun Leaderboard(entries: JsonArray) {
    // Entries that are not objects are dropped. Rank numbers come from list order, not from the
    // points value.
    val rows = entries.filterIsInstance<JsonObject>()
    if (rows.isEmpty()) return
    CubePanel(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Рейтинг турнира", color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            rows.forEachIndexed { index, row ->
                Row {
                    Text("${index + 1}.", Modifier.width(24.dp), color = CubeStyle.muted, fontSize = 11.sp)
                    Text(row.string("name"), Modifier.weight(1f), color = CubeStyle.text, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Points are read through string(), so a numeric value prints as given and a
                    // missing one as blank.
                    Text(row.string("points"), color = CubeStyle.gold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun AdminActions(state: JsonObject, phase: String, open: (AdminDialog) -> Unit) {
    val manual = state.string("mode") == "manual"
    // Blank, IDLE, FINISHED and CANCELLED count as no running tournament, and only then can a new
    // one be started or tested.
    val idle = phase.isBlank() || phase == "IDLE" || phase == "FINISHED" || phase == "CANCELLED"
    CubePanel(Modifier.fillMaxWidth(), CubeStyle.gold) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Администрирование", color = CubeStyle.gold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            if (idle) {
                CubeButton("Запустить турнир", icon = "trophy", selected = true, modifier = Modifier.fillMaxWidth()) { act { open(StartDialog) } }
                CubeButton("Тест драфта", icon = "sparkles", modifier = Modifier.fillMaxWidth()) { act { TournamentClientState.testDraft() } }
                CubeButton("Тренировочный турнир", icon = "zap", modifier = Modifier.fillMaxWidth()) { act { TournamentClientState.testTournament() } }
            } else {
                // PAUSED and RECOVERY offer resume; every other non-idle phase offers pause. Each
                // button passes an action key, a title and a prompt text to
                // TournamentClientState.admin.
                if (phase == "PAUSED" || phase == "RECOVERY") {
                    CubeButton("Продолжить", icon = "zap", modifier = Modifier.fillMaxWidth()) {
                        act { TournamentClientState.admin("admin_resume", "Продолжить турнир", "Возобновить турнир?") }
                    }
                } else {
                    CubeButton("Пауза", icon = "calendar", modifier = Modifier.fillMaxWidth()) {
                        act { TournamentClientState.admin("admin_pause", "Пауза", "Приостановить турнир?") }
                    }
                }
                CubeButton("Отменить турнир", icon = "x", danger = true, modifier = Modifier.fillMaxWidth()) {
                    act { TournamentClientState.admin("admin_cancel", "Отменить турнир", "Турнир будет остановлен без наград. Продолжить?") }
                }
            }
            // The manual controls depend only on the mode, not on the phase.
            if (manual) {
                CubeButton("Добавить участника", icon = "users", modifier = Modifier.fillMaxWidth()) { act { open(NameDialogRequest("Добавить участника", "Ник игрока") { TournamentClientState.manualAdd(it) }) } }
                CubeButton("Перемешать сетку", icon = "refresh", modifier = Modifier.fillMaxWidth()) { act { TournamentClientState.manualReroll() } }
                CubeButton("Завершить ручной турнир", icon = "trophy", modifier = Modifier.fillMaxWidth()) { act { TournamentClientState.manualFinish() } }
            }
            // The preview button is shown to every admin in every phase.
            CubeButton("Превью ready-check", icon = "help", modifier = Modifier.fillMaxWidth()) { act { TournamentClientState.showReadyCheckPreview() } }
        }
    }
}

@Composable
private fun AdminStartDialog(onDismiss: () -> Unit) {
    // The form starts as automatic, single elimination and 16 players. These states are remembered
    // only while the dialog is open, so reopening it restores the defaults.
    var mode by remember { mutableStateOf("auto") }
    var double by remember { mutableStateOf(false) }
    var capacity by remember { mutableStateOf(16) }
    TournamentModal("Запуск турнира", onDismiss) {
        Text("Режим", color = CubeStyle.muted, fontSize = 11.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            CubeButton("Автоматический", selected = mode == "auto") { mode = "auto" }
            CubeButton("Ручной", selected = mode == "manual") { mode = "manual" }
        }
        Spacer(Modifier.height(8.dp))
        Text("Участников", color = CubeStyle.muted, fontSize = 11.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Capacity can only be one of these four sizes.
            listOf(4, 8, 16, 32).forEach { n -> CubeButton("$n", selected = capacity == n) { capacity = n } }
        }
        Spacer(Modifier.height(8.dp))
        CubeSwitch(double, "Двойное выбывание") { double = it }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            CubeButton("Отмена", icon = "x") { onDismiss() }
            Spacer(Modifier.width(7.dp))
            // The bots start sends only the capacity; the chosen mode and the double-elimination
            // switch are not passed on.
            CubeButton("С ботами", icon = "users") { act { onDismiss(); TournamentClientState.adminBots(capacity) } }
            Spacer(Modifier.width(7.dp))
            CubeButton("Запустить", icon = "trophy", selected = true) {
                // The dialog is closed before the request is sent, so it is already gone when the
                // busy indicator appears.
                act { onDismiss(); TournamentClientState.adminStart(mode, double, capacity) }
            }
        }
    }
}

/** Asks for a player name; a blank name sends nothing. */
@Composable
private fun NameDialog(title: String, hint: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    var name by remember { mutableStateOf("") }
    TournamentModal(title, onDismiss) {
        OutlinedTextField(
            name, { name = it.take(32) }, Modifier.fillMaxWidth(),
            placeholder = { Text(hint, fontSize = 12.sp) }, singleLine = true, colors = cubeTextFieldColors()
        )
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            CubeButton("Отмена", icon = "x") { onDismiss() }
            Spacer(Modifier.width(7.dp))
            CubeButton("Готово", icon = "check", selected = true, enabled = name.isNotBlank()) {
                // The name is trimmed before it is handed on, so surrounding spaces never reach
                // TournamentClientState.
                act { onDismiss(); onConfirm(name.trim()) }
            }
        }
    }
}

/** The overlays: ready check, team, registration error, confirmation and the busy indicator. */
@Composable
private fun Dialogs(now: Long) {
    // A real ready check takes precedence over the admin preview, and the empty dismiss handler
    // means a click on the scrim cannot close either one; only its buttons can.
    if (TournamentClientState.readyCheckPending()) {
        TournamentScrim({}) { ReadyCheckPopup(TournamentClientState.snapshot(), now) }
    } else if (TournamentClientState.readyCheckPreviewVisible()) {
        TournamentScrim({}) { ReadyCheckPopup(TournamentClientState.readyCheckPreviewSnapshot(), now, preview = true) }
    }
    // Always called, because TeamDialog decides for itself whether there is a team to show.
    TeamDialog(TournamentClientState.team())
    val registrationError = TournamentClientState.registrationError()
    if (registrationError.isNotBlank()) {
        // A click on the scrim and the button both clear the error the same way.
        TournamentModal("Регистрация не удалась", { TournamentClientState.dismissRegistrationError() }) {
            Text(registrationError, color = CubeStyle.text, fontSize = 11.sp)
            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                CubeButton("Понятно", icon = "check", selected = true) { TournamentClientState.dismissRegistrationError() }
            }
        }
    }
    if (TournamentClientState.hasConfirmation()) {
        TournamentModal(TournamentClientState.confirmationTitle(), { TournamentClientState.cancelConfirmation() }) {
            // Content of the confirmation modal: message plus cancel / confirm buttons.
            Text(text = TournamentClientState.confirmationMessage(), fontSize = 10.sp, color = CubeStyle.text)
            Spacer(modifier = Modifier.height(12.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                // Cancel comes first and confirm last because the row is packed to the end edge, so
                // the confirming button sits at the far right.
                CubeButton("Отмена", icon = "close") { TournamentClientState.cancelConfirmation() }
                Spacer(modifier = Modifier.width(7.dp))
                // Only the confirm button is drawn selected, which sets it apart from cancel as the
                // primary action; both buttons hand the choice back to TournamentClientState.
                CubeButton("Подтвердить", icon = "check", selected = true) { act { TournamentClientState.approveConfirmation() } }
            }
        }
    }
    // The indicator does not go through TournamentScrim, so it is not counted in
    // openTournamentDialogs.
    if (TournamentClientState.busy()) {
        // Indicator shown while the server processes an action.
        Box(Modifier.fillMaxSize().padding(bottom = 18.dp), contentAlignment = Alignment.BottomCenter) {
            Row(
                Modifier.background(Color(0xF0101419), RoundedCornerShape(10.dp)).padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                // The refresh icon takes the accent tint at 18.dp, and the row centres it vertically
                // against the text beside it.
                CubeIcon(name = "refresh", tint = CubeStyle.accent, size = 18.dp)
                // An 8.dp gap keeps the icon apart from the message text.
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "Сервер обрабатывает действие…", color = CubeStyle.text)
            }
        }
    }
}

/**
 * Shows the team from the latest "team" result; a newer result with another request id shows
 * again after the dialog was closed.
 */
@Composable
private fun TeamDialog(result: JsonObject) {
    // The closed state remembers which request id was dismissed. The dialog stays hidden until a
    // result with a different id arrives, so reopening the same team needs a new request.
    val requestId = result.string("requestId")
    var closed by remember { mutableStateOf("") }
    // No team in the result means nothing is drawn.
    val team = result["team"] ?: return
    if (requestId == closed) return
    val owner = (team as? JsonObject)?.string("name").orEmpty()
    // A team may come as a bare array of members or as an object with an owner name and a
    // "pokemon" array; any other shape shows as empty.
    val members: List<JsonElement> = when (team) {
        is JsonArray -> team.toList()
        is JsonObject -> (team["pokemon"] as? JsonArray)?.toList() ?: emptyList()
        else -> emptyList()
    }
    TournamentModal(if (owner.isBlank()) "Команда" else "Команда: $owner", { closed = requestId }) {
        if (members.isEmpty()) Text("Команда скрыта или пуста", color = CubeStyle.muted, fontSize = 11.sp)
        members.forEach { member ->
            val row = member as? JsonObject
            // An object member falls back from name to species. A non-object member is shown by
            // its string value.
            val name = row?.string("name")?.ifBlank { row.string("species") } ?: member.asString
            val level = row?.string("level").orEmpty()
            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                Text(name, Modifier.weight(1f), color = CubeStyle.text, fontSize = 12.sp)
                // The level is shown only when the member object carries one.
                if (level.isNotBlank()) Text("ур. $level", color = CubeStyle.muted, fontSize = 11.sp)
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            CubeButton("Закрыть", icon = "x") { closed = requestId }
        }
    }
}

/** A dialog over the window: a scrim that swallows clicks and a centred panel. */
@Composable
private fun TournamentModal(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    TournamentScrim(onDismiss) {
        Column(
            Modifier.width(460.dp)
                .background(CubeStyle.panel, RoundedCornerShape(12.dp))
                .border(1.dp, CubeStyle.border, RoundedCornerShape(12.dp))
                .clickable(remember { MutableInteractionSource() }, null) {}
                .padding(16.dp)
        ) {
            Text(title, color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            content()
        }
    }
}

/** The scrim under every tournament dialog; it counts the open dialogs and a click on it dismisses. */
@Composable
private fun TournamentScrim(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // The Unit key means the count rises once when the scrim enters composition and falls once
    // when it leaves, however often it recomposes.
    DisposableEffect(Unit) {
        openTournamentDialogs++
        onDispose {
            // Decremented when a tournament dialog leaves composition, pairing with the increment when
            // it opens.
            openTournamentDialogs--
        }
    }
    Box(
        Modifier.fillMaxSize().background(CubeStyle.scrim)
            .clickable(remember { MutableInteractionSource() }, null) { onDismiss() },
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
