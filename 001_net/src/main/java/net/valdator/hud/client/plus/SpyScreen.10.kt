/*
 * Renders the Spy game tab from JSON snapshots held by EventClient (spyState and spyStatus) and
 * sends player actions back as named events such as spy.join, spy.leave and spy.vote. ContentInner
 * picks one body: a connecting placeholder, the full-screen role map, or the main game page.
 * GamePage stacks the role card, a round and phase summary with guess and leave controls, and the
 * player list. Shared screen flags (sShowAllRoles, modalOpen, guessOpen, guessCard) tie the top
 * bar, the page and the guess modal together: the guess button sets them, and the modal clears
 * them through dismissModal. onPlusStart brings the "spy" slot in line with the phase before the
 * tab is shown.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import net.valdator.hud.client.ui.CubeStyle

/**
 * Spy — игра по карточкам: ознакомление, вопросы, голосование и
 * догадка карточки.
 */
class SpyScreen : PlusScreenBase() {

    /**
     * This is the key passed to produceState in ContentInner, so every write restarts that
     * producer and resets its value to 0.
     */
    private val sReplyHighlight = mutableStateOf(0) // мс для подсветки входящего ответа

    /** Гарантируем presence "spy" для нужных стадий; выходим, если вышли из игры. */
    override fun onPlusStart() {
        // With no snapshot yet, the slot is left untouched. A player still marked "in" during
        // another phase also keeps the slot, because neither branch below touches it.
        val st = EventClient.spyState ?: return
        val phase = evStr(st, "phase")
        if (phase == "INTRODUCTION" || phase == "QUESTIONING" || phase == "VOTING") {
            EventClient.ensureSlot("spy")
        } else if (evFlag(st, "spectator")) {
            // игры нет, но доступно наблюдение — слот не гарантируем (показываем вкладку)
        } else if (!evFlag(st, "in")) {
            EventClient.dropSlot("spy")
        }
    }

    @Composable
    override fun ContentInner(suppressTabHeader: Boolean) {
        // Unlike onPlusStart, this runs on every composition whatever the phase, so the slot is
        // reasserted while the tab is visible.
        EventClient.ensureSlot("spy")
        val state = EventClient.spyState
        val status = EventClient.spyStatus
        val caption = evStr(state, "caption")
        // The producer loop adds 100 every 100 ms only while the value stays positive. The result
        // is read only through the onExpand lambda of ReplyPreviewPopup.
        val replyHot by produceState(0, sReplyHighlight.value) {
            while (value > 0) { delay(100); value += 100 }
        }

        Column(Modifier.fillMaxSize()) {
            TopBar(state)
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Order matters. A "limbo" or "watch" status wins even when a snapshot exists, so
                // the user gets the refresh tab instead of a stale page. The Leave/Join fallback
                // appears only when there is no snapshot and the status is "fail".
                when {
                    status == "limbo" || status == "watch" -> {
                        StateLine("Подключаемся к игре…")
                        TouchTab(Modifier.align(Alignment.Center), "Обновить") { EventClient.spySync() }
                    }
                    state == null -> {
                        StateLine("Подключаемся к игре…")
                        if (status == "fail") {
                            // Загрузка состояния не удалась — даём выйти/войти повторно вручную.
                            Row(
                                Modifier.fillMaxWidth().padding(12.dp),
                                Arrangement.Center,
                                Alignment.CenterVertically
                            ) {
                                TouchTab("Выйти") { EventClient.send("spy.leave", null) }
                                Gap(12)
                                TouchTab("Войти") { EventClient.send("spy.join", null) }
                            }
                        }
                    }
                    else -> {
                        // Полная карта ролей — на весь экран.
                        if (sShowAllRoles.value) {
                            AllRolesView(state, Modifier.fillMaxSize())
                            // Ending the Box lambda here skips GamePage. The caption and
                            // saved-games column below it still renders under the role map.
                            return@Box
                        }
                        val me = evObj(state, "me")
                        val running = evFlag(state, "running")
                        val players = evObjArr(state, "players")
                        // Voting rights come from the top-level "in" flag of the snapshot. The
                        // leave button in GamePage checks "in" on the "me" object instead.
                        val canVote = evFlag(state, "in")
                        GamePage(state, me, players, running, canVote)
                    }
                }
            }
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                if (caption.isNotBlank()) {
                    Text(caption, color = SMuted, fontSize = 11.sp,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp))
                }
                // The saved-games strip appears only when the snapshot carries a "saved" object.
                // The keyboard hint is tied to "running" alone.
                if (evObj(state, "saved") != null) SavedGames(cardCtx(state, "spy.game"), compact = true)
                if (evFlag(state, "running")) KeyboardHint()
            }
        }

        // Быстрый ответ на вопрос из очереди.
        QuickReplyBar(state)

        // onExpand is a lambda, so the popup reads the current replyHot each time it asks, not the
        // value captured at composition.
        ReplyPreviewPopup(state, suppressTabHeader, onExpand = { replyHot > 0 })

        // Сервисное подтверждение поверх экрана.
        sConfirmPrompt.value?.let { prompt -> Confirm(prompt, isService = true) }

        // Модалка догадки (ввод).
        if (modalOpen) {
            // Both modalOpen and guessOpen must be true, and the guess button sets them together.
            // Input is trimmed; a blank entry sends nothing, but the modal still closes.
            if (guessOpen) {
                InputBox(
                    title = "Догадка за спиона",
                    placeholder = "кого считаете спионом",
                    value = guessCard,
                    onValue = { guessCard = it },
                    bg = CubeStyle.bg,
                    onCancel = { dismissModal() }
                ) {
                    val name = guessCard.trim()
                    if (name.isNotEmpty()) EventClient.send("spy.vote", sVoteAgainst(name))
                    dismissModal()
                }
            }
        }
    }

    // ────────────── Верхняя полоса ──────────────

    @Composable
    private fun TopBar(state: JsonObject?) {
        Row(Modifier.fillMaxWidth().padding(8.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
            // A missing "me" object counts as not allowed to guess.
            val msMayGuess = evObj(state, "me")?.let { evFlag(it, "mayGuess") } ?: false
            TouchTab("Помощь") { PlusHelp.open(HelpScreen.KIT_SPY) }
            Spacer(Modifier.weight(1f))
            // The role-map tab needs both the player's mayGuess flag and the global sSpyAllRoles
            // switch. It toggles the full-screen view and is filled gold while that view is open.
            if (msMayGuess && sSpyAllRoles) {
                TouchTab("Карта ролей", onClick = { sShowAllRoles.value = !sShowAllRoles.value },
                    fill = if (sShowAllRoles.value) SGold else null,
                    fg = if (sShowAllRoles.value) Color.Black else null)
                Spacer(Modifier.weight(1f))
            }
            // The tab is only highlighted while sSpySessions is set; tapping it always asks the
            // server for saves.
            TouchTab("Игры", onClick = { EventClient.spySavesRequest() },
                fill = if (sSpySessions) SGold else null,
                fg = if (sSpySessions) Color.Black else null)
        }
    }

    // ────────────── Карточка роли ──────────────

    @Composable
    private fun RoleCard(state: JsonObject?, me: JsonObject?) {
        EvCard {
            if (me == null) {
                Text("…", color = SMuted, fontSize = 12.sp)
                return@EvCard
            }
            val spec = evFlag(state, "spectator")
            val innerC = evFlag(me, "in")
            val phase = evStr(state, "phase")
            // A player counts as in the game either through their own "in" flag or because the
            // round is in one of the three live phases. Spectators skip the neutral caption even
            // when neither holds.
            val inGame = innerC || phase == "INTRODUCTION" || phase == "QUESTIONING" || phase == "VOTING"
            val run = evFlag(state, "running")
            if (!spec && !inGame) {
                // Режим с ролями не идёт — нейтральная подпись.
                Text(
                    text = "Карты и роли",
                    color = SGold,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp
                )
                return@EvCard
            }
            val role = evStr(me, "role")
            // An empty role is shown as a civilian. Only the exact "Шпион" role is drawn in red;
            // any other role name is shown as given.
            val (name, col) = when {
                role == "Шпион" -> "Шпион" to SRed
                role.isBlank() -> "Мирный" to CubeStyle.text
                else -> role to CubeStyle.text
            }
            // The first matching case wins. A spectator always sees "Наблюдатель", even in a
            // running game. Round 3 with score 5 gives "раунд 3 · очков 5".
            val sub = when {
                spec -> "Наблюдатель"
                !run -> "Нет игры / взят вне"
                !innerC -> "Вне игры"
                else -> {
                    val sc = evInt(me, "score")
                    "раунд ${evInt(state, "round")} · очков $sc"
                }
            }
            // Spectators see the bare role, and so do players with no role ("Мирный"). Any other
            // player gets the "Вы — " prefix, for example "Вы — Врач".
            Text(
                text = if (role.isBlank() && !spec) name else (if (spec) name else "Вы — $name"),
                color = col,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp
            )
            Text(sub, color = CubeStyle.muted, fontSize = 10.sp, textAlign = TextAlign.Center, lineHeight = 14.sp)
        }
    }

    // ────────────── Главная страница ──────────────

    @Composable
    private fun GamePage(
        state: JsonObject,
        me: JsonObject?,
        players: List<JsonObject>,
        running: Boolean,
        canVote: Boolean
    ) {
        Column(Modifier.fillMaxSize()) {
            NativeRegion { RoleCard(state, me) }
            EvCard {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    EvFact("Круг", evInt(state, "round").toString(), SGold, Modifier.weight(1f))
                    EvFact("Живы", evInt(state, "alive").toString(), SGreen, Modifier.weight(1f))
                }
                // Строка состояния текущей фазы
                val line = when (evStr(state, "phase")) {
                    "VOTING" ->
                        "Голосование: проголосовало ${evInt(state, "votesTotal")} из ${evInt(state, "alive")}."
                    "QUESTIONING" ->
                        if (evStr(state, "asker") != "—") {
                            "Вопрос: " + evStr(state, "asker") +
                                (evStr(state, "target").takeIf { it.isNotBlank() }?.let { " → $it" } ?: "") +
                                (if (evFlag(state, "turnActive")) "" else " (ход ещё не включён)")
                        } else {
                            "Очередь вопросов не активна."
                        }
                    "INTRODUCTION" -> "Ознакомление: изучите карточку. Ведущий начнёт вопросы."
                    "FINISHED" -> {
                        // Any winner value other than the two known ones falls back to the generic
                        // ending. The card is appended only when it is non-blank.
                        val winner = when (evStr(state, "winner")) {
                            "CIVILIANS" -> "Победили мирные"
                            "SPIES" -> "Победили шпионы"
                            else -> "Игра окончена"
                        }
                        winner + (evStr(state, "card").takeIf { it.isNotBlank() }?.let { ". Карточка: $it" } ?: "")
                    }
                    else -> ""
                }
                Text(line, color = CubeStyle.text, fontSize = 12.sp, lineHeight = 16.sp)
                if (evFlag(me, "mayGuess")) {
                    val label = if (evFlag(state, "pokemonPack")) "Карта покемонов" else "Угадать карточку"
                    // Clearing guessCard first means each opening starts with an empty field
                    // rather than the previous guess.
                    SButton(label, Modifier.fillMaxWidth(), "search", height = 38.dp, color = SRed) { guessOpen = true; guessCard = ""; modalOpen = true }
                }
                if (evFlag(me, "in")) {
                    // The leave action fires only after a hold, as the hint tells the user, so a
                    // stray tap does not drop the player.
                    StaffHoldButton(
                        "Выйти из игры",
                        CubeStyle.danger,
                        Modifier.fillMaxWidth(),
                        height = 42.dp,
                        hint = "удерживайте"
                    ) { EventClient.send("spy.leave") }
                }
            }
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                // Rows are keyed by player id, so ids must be unique in the list; LazyColumn
                // rejects duplicate keys. The index from withIndex gives PlayerRow each player's
                // position.
                items(players.withIndex().toList(), key = { evStr(it.value, "id") }) { entry ->
                    PlayerRow(entry.index, entry.value, me, running, state, canVote)
                }
            }
        }
    }

    /** Карта всех ролей. */
    @Composable
    private fun AllRolesView(state: JsonObject?, modifier: Modifier = Modifier) {
        // The role map reads its own "revealAll" array, not "players", so it shows only what the
        // server puts there.
        val players = evObjArr(state, "revealAll")
        LazyColumn(
            modifier = modifier,
            state = rememberLazyListState(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.Top
        ) {
            item {
                Row(Modifier.fillMaxWidth().padding(bottom = 4.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                    Text("Карта ролей", color = SGold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.weight(1f))
                    // This clears the same flag the top-bar tab toggles, returning to GamePage on
                    // the next composition.
                    TouchTab("Назад", onClick = { sShowAllRoles.value = false })
                }
            }
            item {
                EvCard {
                    for (p in players) {
                        val role = evStr(p, "role")
                        // Spy colouring wins over elimination, so an eliminated spy stays red;
                        // other eliminated players are muted.
                        val col = if (role == "Шпион") SRed
                             else if (evFlag(p, "eliminated")) SMuted
                             else SGold
                        val inGame = if (evFlag(p, "inGame")) "В игре" else "Не в игре"
                        // Each entry reads like "name — role · В игре", one line per revealed
                        // player.
                        SSub("${evStr(p, "name")} — $role · $inGame", col)
                    }
                }
            }
            item { Gap(10) }
        }
    }

}
