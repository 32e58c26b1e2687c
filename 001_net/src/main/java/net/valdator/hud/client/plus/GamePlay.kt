/*
 * Maps mini-game ids to display titles and renders the setup screen for the current game.
 * SetupPage reads the shared setup from GameClientState and shows one equally weighted panel per
 * option group. It keeps the picks in a map keyed by group id and sends them with an mg.start
 * request.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.shape.CircleShape
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.expTypeColor
import net.valdator.hud.client.expedition.expTypeName
import net.valdator.hud.client.expedition.localSecond

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpButtonKind
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalFrame
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * Any id not listed falls back to the generic mini-games title instead of failing.
 */
fun pickName(game: String): String = when (game) {
    "guess_type" -> "УГАДАЙ ТИП"
    "sequence_memory" -> "ЗАПОМНИ ПОРЯДОК"
    "type_match" -> "ЭФФЕКТИВНОСТЬ ТИПОВ"
    "find_type" -> "НАЙДИ ПО ТИПУ"
    "find_shiny" -> "НАЙДИ ШАЙНИ"
    "hidden_ability" -> "СКРЫТАЯ СПОСОБНОСТЬ"
    "evolution_chain" -> "ЦЕПОЧКА ЭВОЛЮЦИИ"
    "find_generation" -> "НАЙДИ ПОКОЛЕНИЕ"
    "odd_pokemon" -> "ЛИШНИЙ ПОКЕМОН"
    else -> "МИНИ-ИГРЫ"
}

@Composable
fun SetupPage() {
    // While no setup is available, a waiting message is shown and the function returns early, so
    // nothing below runs with a null setup.
    val setup = GameClientState.setup ?: run { GameWaiting("Загружаем настройки…"); return }
    val accent = gameColor(setup.game)
    // Keyed on the game id, so switching games discards earlier picks and starts again from an
    // empty map.
    val chosen = remember(setup.game) { mutableStateOf<Map<String, String>>(emptyMap()) }
    val tick = LocalFrame.current.value
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        for (group in setup.groups) {
            ExpPanel(Modifier.fillMaxWidth().weight(1f), accent.copy(alpha = 0.8f), padding = 14.dp) {
                setupGroupPanel(group, chosen, tick, setup, accent, this)
            }
        }
        // The game can only start once every group has a chosen option
        val ready = setup.groups.all { chosen.value[it.id] != null }
        val caption = if (ready) "Начать игру" else "Выберите все параметры"
        // The callback holds the chosen state object rather than a snapshot, so setupRequest reads
        // the picks current at click time.
        val onStart = remember(setup, chosen) {
            {
                gameRequest("mg.start") { fillGameRequest(setup, chosen) }
                Unit
            }
        }
        ExpButton(caption, Modifier.fillMaxWidth(), icon = "check", enabled = ready, height = 44.dp, accent = accent, onClick = onStart)
    }
}

/*
 * Draws a card for one game setup option and fills a Gson request body from the player's chosen
 * settings. The card draws into its parent BoxScope, so the caller sizes it. The request builder
 * reads the chosen map by the keys "difficulty" and "category" and writes them onto the given
 * JsonObject.
 */
/** Карточка одного варианта настройки: подсветка при выборе, название, описание и оставшаяся перезарядка. */
@Composable
private fun BoxScope.SetupOptionCard(on: Boolean, accent: Color, option: SetupOption, left: Long) {
    // The tint is drawn before the column, so it sits under the text. It appears only while the
    // option is selected.
    if (on) Box(Modifier.fillMaxSize().background(accent.copy(alpha = 0.16f)))
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(option.name, color = if (on) accent else CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 2)
        Spacer(Modifier.height(6.dp))
        Text(option.desc, color = CubeStyle.muted, fontSize = 9.sp, textAlign = TextAlign.Center, maxLines = 4, overflow = TextOverflow.Ellipsis)
        // The cooldown pill shows only when left is positive, so zero or a negative value hides
        // it.
        if (left > 0) { Spacer(Modifier.height(8.dp)); Pill("Перезарядка ${fmtClock(left)}", CubeStyle.warning, icon = "clock") }
    }
}

/** Заполнить тело запроса игры: игра, выбранная сложность (по умолчанию 1) и категория. */
private fun JsonObject.fillGameRequest(setup: GameSetup, chosen: MutableState<Map<String, String>>) {
    addProperty("game", setup.game)
    // Difficulty is sent as a number. A non-numeric value such as "hard" becomes 1. If the key is
    // absent, no difficulty property is added.
    chosen.value["difficulty"]?.let { addProperty("difficulty", it.toIntOrNull() ?: 1) }
    // Category is copied as a string and is left out when it was never chosen.
    chosen.value["category"]?.let { addProperty("category", it) }
}

/*
 * Renders one setup group as a titled column whose cards split the row width equally. Selection
 * lives in a shared map state keyed by group id, so picking a card replaces that group's earlier
 * choice and recomposes every card's highlight. Each card also gets its remaining cooldown,
 * measured from the setup's receipt time.
 */
/**
 * Panel for one setup group: its title above a row of option cards; clicking a card selects that option.
 */
@Composable
private fun setupGroupPanel(
    group: SetupGroup,
    chosen: MutableState<Map<String, String>>,
    now: Long,
    setup: GameSetup,
    accent: Color,
    expPanel: BoxScope,
) {
    Column(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(group.title, color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Row(
            Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            group.options.forEach { option ->
                val on = chosen.value[group.id] == option.id
                // Remaining cooldown, counted from when the setup was received.
                val left = maxOf(0L, option.cooldown - (maxOf(now, System.currentTimeMillis()) - setup.receivedAt))
                ExpCard(Modifier.weight(1f).fillMaxHeight(), accent, selected = on, radius = 12.dp, onClick = {
                    chosen.value = chosen.value + (group.id to option.id)
                }) {
                    SetupOptionCard(on, accent, option, left)
                }
            }
        }
    }
}

/*
 * Draws the banner for an active pick from its arguments alone, with no state of its own. The row
 * holds the pokemon heads, then a title column with status pills that appear only under certain
 * conditions, then an optional countdown clock with a bar, and finally the cancel button. The
 * caller passes `left` and `span`, and a negative `left` hides the countdown. The button only
 * sends a "mg.pick.cancel" request through `gameRequest`, and any change to the banner comes from
 * the caller's new arguments.
 */
/** Pick banner: pokemon heads, the pick title with status pills, the countdown bar and the cancel button. */
@Composable
fun PickBanner(info: PickInfo, accent: Color, left: Long, span: Long) {
    ExpPanel {
        // Drawn first, it shades the panel with the accent at 20% alpha on the left, fading to
        // transparent on the right.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(listOf(accent.copy(alpha = 0.2f), Color.Transparent))
            )
        )
        Row(
            Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each head adds a 54dp image box followed by its tag, so an empty list shows no heads
            // and leaves more width for the title.
            for (head in info.heads) {
                Box(Modifier.size(54.dp), contentAlignment = Alignment.Center) {
                    // The key gets the "pk-head-" prefix before the tag, and the id gets the
                    // "cobblemon:" namespace before it goes to `NativePokemon`.
                    NativePokemon("pk-head-" + head.tag, "cobblemon:" + head.id, 50.dp, fallbackSize = 28f)
                }
                Text(head.tag, Modifier.padding(end = 8.dp), color = CubeStyle.muted, fontSize = 9.sp)
            }
            // The `weight(1f)` lets this column take all leftover width, so the timer and button
            // keep their fixed widths, and long titles cut off after two lines.
            Column(Modifier.weight(1f)) {
                Text(
                    info.title,
                    color = CubeStyle.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The round and found pills only show when their totals exceed 1, so rounds=3,
                    // round=2 shows "Раунд 2 из 3", while a single round shows no pill.
                    if (info.rounds > 1) Pill("Раунд ${info.round} из ${info.rounds}", accent)
                    if (info.need > 1) Pill("Найдено ${info.found} из ${info.need}", CubeStyle.success)
                    // The stake follows a middle dot only when it has non-blank text, so an empty
                    // or all-space stake shows the opponent alone.
                    if (info.duel) Pill(
                        "Дуэль: ${info.opponent}" + (if (info.stake.isNotBlank()) " · ${info.stake}" else ""),
                        gameGold,
                        icon = "users",
                    )
                    if (info.event) Pill("Событие", gameGold, icon = "star")
                }
            }
            // A negative `left` hides both clock and bar, while zero still shows them with an
            // empty bar.
            if (left >= 0L) {
                Column(Modifier.width(190.dp), horizontalAlignment = Alignment.End) {
                    Text(
                        fmtClock(left),
                        color = if (left < 6000L) CubeStyle.danger else CubeStyle.text,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(4.dp))
                    // Share of the remaining time, drawn as a bar that shrinks to the left.
                    val fraction = (left.toFloat() / span).coerceIn(0f, 1f)
                    // For example, left=15000 and span=60000 give a fraction of 0.25, so the inner
                    // bar fills a quarter of the track, and a `left` above `span` clamps to a full
                    // bar.
                    Box(
                        Modifier.fillMaxWidth().height(6.dp)
                            .background(Color(0x66000000), RoundedCornerShape(3.dp))
                    ) {
                        Box(
                            Modifier.fillMaxWidth(fraction).fillMaxHeight()
                                .background(if (left < 6000L) CubeStyle.danger else accent, RoundedCornerShape(3.dp))
                        )
                    }
                }
            }
            Spacer(Modifier.width(12.dp))
            // In a duel the label reads as surrendering, but both labels send the same request.
            ExpButton(
                if (info.duel) "Сдаться" else "Отмена",
                Modifier.width(128.dp),
                "close",
                danger = true,
                height = 32.dp,
                onClick = { gameRequest("mg.pick.cancel") },
            )
        }
    }
}

/*
 * Draws the result bar for a pick round from a single PickInfo: a tinted gradient backdrop, then a
 * row with an icon, a text column and an optional continue button. The waiting flag is checked
 * before won everywhere, so a player still waiting for an opponent sees the clock state and no
 * button.
 */
/** Содержимое панели итога пика: иконка, заголовок, сводка, правильные ответы и кнопка «Продолжить». */
@Composable
private fun BoxScope.pickResultBarContent(c: Color, info: PickInfo) {
    // Fills the whole box with the tint at 22% opacity fading to transparent from left to right,
    // drawn beneath the row that follows.
    Box(
        Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(c.copy(alpha = 0.22f), Color.Transparent))),
    )
    // Order matters: waiting wins over won, so a waiting player never sees the trophy even if won
    // is already set.
    val icon = when {
        info.waiting -> "clock"
        info.won -> "trophy"
        else -> "close"
    }
    androidx.compose.foundation.layout.Row(
        Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CubeIcon(icon, c, 40.dp)
        Spacer(Modifier.width(14.dp))
        // Weight 1 lets the text column take the width left over after the icon and the 150 dp
        // button, so long lines end in an ellipsis instead of pushing the button out.
        Column(Modifier.weight(1f)) {
            val header = when {
                info.waiting -> "Вы закончили. Ждём соперника: ${info.opponent}"
                info.won -> "Победа!"
                else -> "Поражение"
            }
            Text(header, color = c, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // Капитализируем первую букву.
            val sub = buildList {
                // The round count is shown only for multi-round picks; with rounds = 1 it is
                // omitted.
                if (info.rounds > 1) add("раундов пройдено: ${info.completed} из ${info.rounds}")
                if (info.timeMs > 0) add("время ${fmtClock(info.timeMs)}")
                if (info.reward > 0) add("награда +${info.reward} монет")
                // The stake line appears only for settled duels with a non-blank stake. For
                // example, if only reward = 5 is set, the summary reads "Награда +5 монет".
                if (info.duel && info.stake.isNotBlank() && !info.waiting) add(if (info.won) "выигрыш ${info.stake}" else "проигрыш ${info.stake}")
            }.joinToString(" · ").let { if (it.isNotEmpty()) it[0].uppercase() + it.substring(1) else it }
            // Gold text marks any run that earned coins; otherwise the muted style is used.
            Text(sub, color = if (info.reward > 0) gameGold else CubeStyle.muted, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (info.answers.isNotEmpty()) {
                Text(
                    "Правильные ответы: ${info.answers.joinToString(", ")}",
                    color = CubeStyle.text, fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // While waiting there is nothing to confirm, so the button is left out entirely.
        if (!info.waiting) {
            ExpButton(
                text = "Продолжить",
                modifier = Modifier.width(150.dp),
                icon = "check",
                height = 36.dp,
                tint = c,
                onClick = { gameRequest("mg.pick.done") },
            )
        }
    }
}

/** Повторный вызов баннера пика при рекомпозиции. */
@Composable
private fun pickBannerUpdate(s: PickInfo) {
    // Forwards the same PickInfo unchanged to PickBanner.
    PickBanner(s, gameColor(s.game), s.leftNow(System.currentTimeMillis()), maxOf(s.left, 1L))
}

/*
 * Renders a pick board inside a size-constrained box, deriving each cell's size from the box's
 * maximum width and height minus fixed 8dp gaps, then placing the cards in row-major order.
 */
// Lays out the pick board as a grid of rows x cols cells; empty slots become spacers.
@Composable
private fun BoxWithConstraintsScope.pickBoardContent(cols: Int, rows: Int, info: PickInfo) {
    val sep = 8.dp
    // Gaps occur only between columns, so there are cols - 1 of them; with a 400dp width and 3
    // columns, each cell is (400 - 16) / 3 = 128dp.
    val cellW = (maxWidth - sep * (cols - 1)) / cols
    val cellH = (maxHeight - sep * (rows - 1)) / rows
    // largest square side that fits in every cell
    val side = minOf(cellW, cellH)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(sep),
    ) {
        for (r in 0 until rows) {
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(sep),
            ) {
                for (c in 0 until cols) {
                    // Row-major order: with cols = 3, r = 1 and c = 2 give index 5.
                    val index = r * cols + c
                    // With fewer cards than cells, the trailing cells stay empty, and cards past
                    // rows * cols are never shown.
                    val card = info.cards.getOrNull(index)
                    if (card == null) {
                        // An equally weighted spacer keeps the filled columns at the same width as
                        // in full rows.
                        Spacer(Modifier.weight(1f))
                    } else {
                        PickCardView(
                            index = index,
                            card = card,
                            side = side,
                            finished = info.finished,
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                        )
                    }
                }
            }
        }
    }
}

/*
 * Renders the pick game board and writes a card index into a game request. In the "reveal" phase
 * it shows the card to remember, or a waiting message while no reveal is set. In every other phase
 * it sizes a grid from the card count and passes it to PickBoardBoxContent. addCardIndex stores
 * the chosen index in a request object under "i".
 */
/** Pick game panel: the card to remember during the reveal phase, otherwise the card grid. */
@Composable
private fun BoxScope.PickBoardPanel(info: PickInfo, accent: Color) {
    val reveal = info.reveal
    when (info.phase) {
        "reveal" -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Keying on id plus tag rebuilds the reveal block whenever a different card or tag is
            // revealed.
            if (reveal != null) key(reveal.id + reveal.tag) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    Text("Запомните: ${reveal.tag} из ${reveal.total}", color = accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    NativePokemon("pk-reveal", "cobblemon:${reveal.id}", size = 230.dp, rotation = 26f)
                    Text(reveal.name, color = CubeStyle.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                Text("Приготовьтесь…", color = CubeStyle.muted, fontSize = 15.sp)
            }
        }
        else -> {
            val n = info.cards.size
            // Up to 9 cards use 3 columns, up to 18 use 6, and anything more uses 9.
            val cols = when { n <= 9 -> 3; n <= 18 -> 6; else -> 9 }
            // Ceiling division: 14 cards in 6 columns gives (14 + 5) / 6 = 3 rows, and no cards
            // gives 0 rows.
            val rows = (n + cols - 1) / cols
            BoxWithConstraints(Modifier.fillMaxSize().padding(12.dp)) { pickBoardContent(cols, rows, info) }
        }
    }
}

private fun addCardIndex(index: Int, gameRequest: JsonObject) {
    // Calling this again on the same request replaces the earlier "i" value.
    gameRequest.addProperty("i", index)
}

/*
 * Renders one quiz question from a QuizInfo snapshot, drawing a tinted backdrop underneath a
 * column of progress pills, the species model, its name, the prompt, progress dots and the
 * correct-answer count.
 */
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

/*
 * Renders a quiz screen where the player picks question types, built from the current server
 * message body. The available types, selected set, title, total and duel flag are read once into a
 * QuizInfo. The types are then laid out as cards in rows of six, above a confirm button and a
 * cancel button. Cards never change selection locally: a click only sends a toggle request for
 * that type. What is shown as selected comes solely from the snapshot read when the page is
 * composed.
 */
@Composable
fun QuizPage() {
    val info = GameClientState.quiz ?: run { GameWaiting("Загружаем игру…"); return }
    // This accent is shared by the question panel and the confirm button.
    val accent = gameColor(info.game)
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        ExpPanel(Modifier.width(340.dp).fillMaxHeight(), accent, corner = 14.dp, clipContent = true) { QuizPageContent(accent, info) }
        if (info.finished) {
            val color = if (info.waiting) gameGold else if (info.won) hintGreen else hintRed
            ExpPanel(Modifier.weight(1f).fillMaxHeight(), color, corner = 14.dp, clipContent = true) { quizResultContent(color, info) }
            return@Row
        }
        ExpPanel(Modifier.weight(1f).fillMaxHeight()) {
            Column(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Выберите типы", Modifier.weight(1f), color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("Выбрано: ${info.selected.size}", color = CubeStyle.muted, fontSize = 10.sp)
                }
                // Without types from the server, every known type is offered
                val rows = info.types.chunked(6)
                // With 14 types, chunked(6) gives rows of 6, 6 and 2. The rows split the height
                // equally, and each of the last row's two cards takes half the width.
                rows.forEach { row ->
                    Row(Modifier.fillMaxWidth().weight(1f), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { key ->
                            val sel = key in info.selected
                            // Types without an entry in typeColors fall back to gameAccent.
                            val color = expTypeColor(key)
                            // The click sends only the type key, and sel is not flipped locally.
                            ExpCard(Modifier.weight(1f).fillMaxHeight(), color = color, selected = sel, radius = 10.dp, onClick = {
                                gameRequest("mg.quiz.toggle") { addProperty("type", key) }
                            }) {
                                Row(Modifier.fillMaxSize().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    ExpTypeIcon(key, 20.dp)
                                    // The label is the type's name, or the raw key for an unknown type.
                                    Text(expTypeName(key), Modifier.weight(1f), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    // A selected card shows a white circle with a check in its own
                                    // color, and an unselected one shows a faint tinted circle.
                                    Box(Modifier.size(20.dp).background(if (sel) Color.White else color.copy(alpha = 0.4f), CircleShape), contentAlignment = Alignment.Center) {
                                        if (sel) Text("✓", color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                }
                Row(Modifier.fillMaxWidth().height(40.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // The button is disabled while the snapshot holds no selected type.
                    ExpButton("Подтвердить ответ", Modifier.weight(1f), "check", enabled = info.selected.isNotEmpty(), height = 40.dp, accent = accent, onClick = {
                        gameRequest("mg.quiz.submit")
                    })
                    // Only the label depends on duel mode; both modes send the same cancel
                    // request.
                    ExpButton(if (info.duel) "Сдаться" else "Отмена", Modifier.width(140.dp), "close", danger = true, height = 40.dp, onClick = {
                        gameRequest("mg.pick.cancel")
                    })
                }
            }
        }
    }
}

/*
 * Renders a quiz round's result screen on top of a parent box. A faint vertical gradient in the
 * given color sits behind a centered column. The column shows a status pill, an icon, the score
 * line, optional reward and stake lines, a scrollable list of corrected mistakes and a continue
 * button. QuizInfo selects one of three states: waiting for an opponent, won, or lost. Waiting is
 * checked first, so it overrides won.
 */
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

@Composable
fun PickPage() {
    // The shared state is read on each recomposition; while it is null only the waiting
    // placeholder is composed and the function returns early.
    val info = GameClientState.pick
    if (info == null) {
        GameWaiting("Загружаем игру…")
        return
    }
    // По итогу сыграли — празднуем.
    var review by remember { mutableStateOf(false) }
    // review starts false, so a finished round first shows the celebration, whose callback sets
    // review to true so the next composition falls through to the result bar and board. The flag
    // is remembered only in this composition, so it resets if PickPage leaves and re-enters
    // composition.
    if (info.finished && !review) {
        PickCelebration(info) { review = true }
        return
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The bar swaps on the finished flag, while the board takes all remaining height through
        // weight.
        val accent = gameColor(info.game)
        if (info.finished) {
            val color = if (info.waiting) gameGold else if (info.won) hintGreen else hintRed
            ExpPanel(Modifier.fillMaxWidth().height(78.dp), color, clipContent = true, corner = 14.dp) { pickResultBarContent(color, info) }
        } else {
            val span = remember(info.key) { maxOf(info.left, 1L) }
            Box(Modifier.fillMaxWidth().height(78.dp)) { PickBanner(info, accent, info.leftNow(maxOf(localSecond.current.longValue, System.currentTimeMillis())), span) }
        }
        ExpPanel(Modifier.weight(1f).fillMaxWidth(), corner = 14.dp) { PickBoardPanel(info, accent) }
    }
}

/**
 * Одна карта игры с выбором: клик отправляет на сервер её позицию.
 *
 * @param index позиция карты в сетке;
 * @param side размер карты в dp.
 */
@Composable
private fun PickCardView(
    index: Int,
    card: PickCard,
    side: Dp,
    finished: Boolean,
    modifier: Modifier
) {
    // The card state picks the accent color. Values 1, 2 and 3 each get their own color, and every
    // other value, including 0, falls back to GameAccent.
    val cardColor = when (card.state) {
        1 -> hintGreen
        2 -> gameGold
        3 -> hintRed
        else -> gameAccent
    }
    // Any non-zero state counts as found. Only state 0 cards may glow, and only while the game is
    // not finished.
    val found = card.state != 0
    // Id покемона для предпросмотра; шайни задаётся аспектом.
    val tooltipItem = "cobblemon:${card.id}" +
        if (card.shiny) ":aspects=shiny" else ""
    // The click changes no local state. The card's colors change only when card.state changes.
    ExpCard(
        modifier = modifier,
        accent = cardColor,
        glow = !finished && card.state == 0,
        highlight = found,
        cornerRadius = 10.dp,
        onClick = {
            gameRequest("mg.pick.click") {
                // Only the grid position is sent, so the index must match the card's place in the
                // grid the caller lays out.
                addProperty("index", index)
            }
        }
    ) {
        // The built id string is drawn at the card's full side with scale 3.5. For example, id 25
        // with shiny set gives "cobblemon:25:aspects=shiny".
        NativePokemon("pick-$index", tooltipItem, side)
    }
}
