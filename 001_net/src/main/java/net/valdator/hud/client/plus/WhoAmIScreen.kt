/*
 * File-private Compose colours written as fully opaque 0xAARRGGBB literals.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.hunts.PokemonImage
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.minecraft.class_310
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.NativeRegion
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

private val WGold = Color(0xFFFFD84A)
private val WGreen = Color(0xFF7CE0A3)
private val WRed = Color(0xFFEF3B4D)
private val WBlue = Color(0xFF4EA7FF)
/**
 * This is the same value as WGold, so both render identically.
 */
private val WYellow = Color(0xFFFFD84A)

class WhoAmIScreen(startPage: String) : PlusScreenBase(1200f, 800f) {
    /*
     * A 1200 by 800 screen that shows one tab at a time beside a side rail, and reports opening,
     * closing, tab views, back, leave and role picks through EventClient. The tab, pickFor and
     * pickName are Compose state, so setting them recomposes the screen. A non-blank pickFor means the
     * role picker is open, and every path that clears it also clears pickName and calls
     * setModalOpen(false). Closing removes the cached who.state and who.pool entries from
     * EventClient.data.
     */
    /**
     * A startPage of "host" opens on the control tab; any other value, including an empty one,
     * opens on game.
     */
    private var tab by mutableStateOf(if (startPage == "host") "control" else "game")
    private var pickFor by mutableStateOf("")
    private var pickName by mutableStateOf("")

    override fun onOpened() { EventClient.send("who.open") }

    override fun onClosed() {
        EventClient.send("who.close")
        EventClient.data.remove("who.state")
        EventClient.data.remove("who.pool")
    }

    override fun onEscape(): Boolean {
        // Escape only closes an open picker and reports it handled; with no picker open it returns
        // false and does nothing here.
        if (pickFor.isNotBlank()) { pickFor = ""; pickName = ""; setModalOpen(false); return true }
        return false
    }

    /**
     * Every tab change also stamps pageStartedAt with the current time.
     */
    private fun go(next: String) { tab = next; pageStartedAt = System.currentTimeMillis() }

    @Composable
    override fun content() = CompositionLocalProvider(LocalGameTheme provides GameThemes.whoAmI) {
        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) { themedContent() }
    }


    /*
     * Shows a full-screen dialog for choosing a player from the event's pool, filtered by a
     * case-insensitive name search, and maps the round phase to a display label. The pool is read from
     * EventClient.data on each composition. The search text lives in remembered state, and the
     * filtered list is recomputed from it. Any unknown phase falls back to the lobby label.
     */
    // ── action-pick ───────────────────────────────────────────────────────

    /** Full-screen dialog to choose a player from the pool, filtered by name. */

    @Composable
    private fun PickDialog(target: JsonObject) {
        // Reads the "list" array under "who.pool"; a missing entry or missing list gives an empty
        // pool.
        val pool = (EventClient.data["who.pool"] as JsonObject?)?.get("list")?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
        val query = remember { mutableStateOf("") }
        // Recomputed only when the pool or query changes; a blank query shows everything, and "
        // ann " matches "Joanna".
        val shown = remember(pool, query.value) {
            val q = query.value.trim()
            if (q.isEmpty()) pool else pool.filter { evStr(it, "n").contains(q, ignoreCase = true) }
        }
        fun close() {
            closePickDialog()
        }
        // A translucent backdrop covers the screen; a click outside the panel closes the dialog.
        Box(
            Modifier.fillMaxSize().background(Color(0xCC000000)).clickable { close() },
            contentAlignment = Alignment.Center,
        ) {
            // The panel swallows clicks so they don't reach the backdrop.
            ExpPanel(
                Modifier.width(940.dp).height(610.dp).clickable(enabled = false) {},
                accent = WYellow, scanlines = true, padding = 16.dp,
            ) {
                pickDialogContent(shown.map { evStr(it, "n") }, pool.map { evStr(it, "n") }, target, query)
            }
        }
    }

    // ── helpers ───────────────────────────────────────────────────────────

    private fun phaseLabel(state: JsonObject): String = when (evStr(state, "phase")) {
        "INTRODUCTION" -> "Ознакомление"
        "TURN" -> "Идут ходы"
        "FINISHED" -> "Раунд завершён"
        else -> "Лобби"
    }

    /*
     * Draws the header row of a Compose screen for a question-and-guess game built on PlusScreenBase;
     * the JsonObject state given to TopBar sets the phase pill's colour and whether the host tab
     * shows.
     */


    /** Кто я? Покемон. */
    // Title, phase pill, tabs (the control tab only for the host) and the close button.
    @Composable
    private fun TopBar(state: JsonObject) {
        Row(Modifier.fillMaxWidth().height(48.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Modifier.weight(1f) gives the title all row width left over after the pill, tabs and
            // button take their own sizes.
            ThemedTitle(GameThemes.whoAmI,
                "КТО Я? · ПОКЕМОН", "Своего покемона вы не видите: задавайте вопросы и угадывайте",
                Modifier.weight(1f))
            // The pill is WGreen only when evStr returns exactly "TURN" for phase; any other value
            // shows WYellow.
            SPill(phaseLabel(state).uppercase(),
                color = if (evStr(state, "phase") == "TURN") WGreen else WYellow)
            // A tab is highlighted when tab equals its key, and that same key is passed to go on
            // click.
            PlusTab("Игра", "trophy", tab == "game", WGold, 0, 96) { go("game") }
            if (evFlag(state, "host")) PlusTab("Ведущий", "settings-cog", tab == "control", WGreen, 0, 108) { go("control") }
            CubeButton("Закрыть", icon = "close", onClick = {
                UiSounds.play(UiSounds.Kind.CLICK); class_310.method_1551().method_1507(null)
            })
        }
    }

    /**
     * Builds the game page from a JSON state object, and the class declares no fields, so each part
     * shown is chosen by flags read from that object.
     */
    @Composable
    private fun GamePage(state: JsonObject) {
        val running = evFlag(state, "running")
        val me = evObj(state, "me")
        val players = evRows(state, "players")
        // Left column: lobby/turn card, answers and the leave button; the card region fills the rest.
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top) {
            Column(Modifier.width(330.dp).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // Exactly one card shows: LobbyCard before the game runs, TurnCard while it runs.
                if (!running) LobbyCard(state, me) else TurnCard(state, me)
                // Answer controls need both the control flag and a running game, and either one
                // being false hides them.
                if (evFlag(state, "control") && running) EvCard("Ответ ведущего", Modifier.fillMaxWidth().height(130.dp)) {
                    AnswerCard(evStr(state, "phase"), players.find { evStr(it, "id") == evStr(state, "current") }, evStr(state, "stage"))
                }
                // The flag is read from the me object, not from state, so a viewer outside the
                // game sees no leave button even while it runs.
                if (evFlag(me, "in") && running) {
                    // Hold-to-leave button.
                    StaffHoldButton("Выйти из игры", CubeStyle.danger,
                        Modifier.fillMaxWidth(), height = 44.dp, caption = "удерживайте") {
                        // Sends only the event name with no payload, and nothing on this page
                        // changes locally.
                        EventClient.send("who.leave")
                    }
                }
            }
            // Weight 1f gives this region all the width left after the 330 dp column and 14 dp
            // gap, and its content is built from the players rows.
            NativeRegion("whocards", Modifier.weight(1f).fillMaxHeight()) { gamePageBody(players, state) }
        }
    }

    /*
     * PlayerCard draws one participant's card from two JSON objects: the shared game state and a
     * single person, read through the evStr, evFlag and evInt helpers. The card has a fixed height and
     * a gradient frame, with three stacked parts: a header holding the head, the name and status
     * badges, a middle area showing either a Pokémon model or a dimmed ball placeholder, and a footer
     * label. The frame, the header colour and the badges depend on two derived values: whether the
     * person is solved, and whether it is their turn now. Nothing is stored here, so every
     * recomposition rebuilds the card from the JSON it is given.
     */
    @Composable
    fun PlayerCard(
        state: JsonObject,
        person: JsonObject,
        modifier: Modifier,
    ) {
        val solved = evFlag(person, "solved")
        // Both checks must pass: if the id matches state "current" but phase is anything other
        // than "TURN", current is false, so the turn frame and the badge are not shown.
        val current = evStr(person, "id") == evStr(state, "current") && evStr(state, "phase") == "TURN"
        val species = evStr(person, "species")
        // Visibility depends only on a non-blank pokemon name, and species is checked separately
        // further down. A person with a name but no species therefore shows the name in the footer
        // and the ball placeholder in the middle.
        val visible = evStr(person, "pokemon").isNotBlank()
        val th = LocalGameTheme.current
        val outer = RoundedCornerShape(16.dp)
        val inner = RoundedCornerShape(13.dp)
        val frame =
            when {
                // The branches are checked in order, so solved wins over current: a solved player
                // whose turn it is gets this four-stop frame, whose first and last stops are
                // equal.
                solved ->
                    Brush.linearGradient(
                        listOf(
                            Color(0xFFFFD84A),
                            Color(0xFFFF7BD5),
                            Color(0xFF4EE1FF),
                            Color(0xFFFFD84A),
                        ),
                    )
                current -> Brush.linearGradient(listOf(Color(0xFFFFD84A), Color(0xFFFFA630)))
                else -> Brush.linearGradient(listOf(Color(0xFFEF3B4D), Color(0xFF7A1424)))
            }
        // The outer shape has a 16dp radius and 3dp of padding, and the inner shape uses 13dp,
        // which is 16 minus 3. This keeps the inner corners concentric with the visible border.
        Column(modifier.height(200.dp).clip(outer).background(frame, outer).padding(3.dp)) {
            Column(
                Modifier
                    .fillMaxSize()
                    .clip(inner)
                    .background(Color(0xFF16090E), inner),
            ) {
                // The header colour switches only on solved. Being current changes just the frame
                // and adds the badge.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(if (solved) Color(0xFFB8860B) else WRed)
                        .padding(horizontal = 7.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PlayerHead(evStr(person, "name"), 18.dp)
                    Spacer(Modifier.width(6.dp))
                    // weight(1f) gives the name all the leftover width, which keeps the badges
                    // pinned to the right edge.
                    Text(
                        evStr(person, "name") + if (evFlag(person, "own")) " (вы)" else "",
                        Modifier.weight(1f),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.sp,
                        lineHeight = 13.sp,
                    )
                    if (current) {
                        Text(
                            "ХОДИТ",
                            color = Color(0xFFFFF3B0),
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp,
                        )
                    }
                    // This badge is independent of the one above, so both appear when a solved
                    // player is also current.
                    if (solved) {
                        Text(
                            "№${evInt(person, "place")}",
                            color = Color(0xFFFFF3B0),
                            fontWeight = FontWeight.Bold,
                            fontSize = 11.sp,
                        )
                    }
                }
                // weight(1f) lets this area fill whatever remains of the 200dp after the header
                // and footer take their natural height.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(
                            Brush.radialGradient(listOf(Color(0xFF5A1626), Color(0xFF16090E))),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    if (visible && species.isNotBlank()) {
                        // The first argument is built from the person id, so each card passes a
                        // distinct string, and the species is prefixed with the "cobblemon:"
                        // namespace.
                        NativePokemon("who-${evStr(person, "id")}", "cobblemon:$species", 84.dp, "whocards", 0f, null, false)
                    } else {
                        // The Box centres its children, so the "?" text is drawn over the faded
                        // ball. When the state is not running, the text is empty and only the ball
                        // shows.
                        Box(Modifier.alpha(0.32f)) {
                            Ball(62.dp, th)
                        }
                        Text(
                            if (evFlag(state, "running")) "?" else "",
                            color = Color.White,
                            fontSize = 30.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF3EDE6))
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                    Alignment.Center,
                ) {
                    // The label is chosen in priority order: the pokemon name when visible, then
                    // the hidden text while running, then the fallback label.
                    Text(
                        if (visible) {
                            evStr(person, "pokemon")
                        } else if (evFlag(state, "running")) {
                            "Покемон скрыт"
                        } else {
                            "Заявка"
                        },
                        color = Color(0xFF2A0D14),
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 13.sp,
                    )
                }
            }
        }
    }

    /*
     * Renders one player's card on the event screen from two JSON objects: the shared game state and
     * that player's entry. Display parts (name, chosen pokemon, solved place, winner mark) read both
     * objects. When control is set, each button sends a "who.h.*" message through EventClient that
     * carries the player's id. The "choose pokemon" button instead writes the screen's pickFor,
     * pickName and modalOpen fields. Which buttons appear depends on the running flag, the player's
     * solved flag and the state's phase.
     */


    /**
     * Screen class built on PlusScreenBase; HostRow below is called once per player entry.
     */
    // One player's entry: head, name, status pills and, with control, the host buttons.
    @Composable
    fun HostRow(state: JsonObject, person: JsonObject, control: Boolean) {
        // The player's id is read once and sent with every message in this row. It is also
        // compared with the state's winnerId, so the winner pill shows only on the matching
        // player's row.
        val id = evStr(person, "id")
        // The round's running flag chooses which control set is shown, and whether the pokemon
        // line and the voice row appear.
        val running = evFlag(state, "running")
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(LocalGameTheme.current.corner))
            .background(Color(0x33000000)).padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PlayerHead(evStr(person, "name"), 22.dp)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(evStr(person, "name"), color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    // A blank pokemon value is shown as a dash rather than an empty label.
                    if (running) Text("Покемон: ${evStr(person, "pokemon").ifBlank { "—" }}",
                        color = WGold, fontSize = 10.sp)
                }
                if (evFlag(person, "solved")) SPill("УГАДАЛ · ${evInt(person, "place")}", WGreen)
                if (evStr(state, "winnerId") == id) SPill("ПОБЕДИТЕЛЬ", WGold)
            }
            if (control) Row(horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top) {
                // Outside a running round the only control is a removal button.
                if (!running) StaffHoldButton("Убрать", CubeStyle.danger, Modifier.width(100.dp), height = 28.dp) {
                    EventClient.send("who.h.remove") { addProperty("id", id) }
                } else {
                    // The weighted buttons split the row width left over after the fixed-width
                    // buttons.
                    SButton("Случайный", Modifier.weight(1f), "refresh", false, height = 28.dp) {
                        EventClient.send("who.h.reroll") { addProperty("id", id) }
                    }
                    SButton("Выбрать покемона", Modifier.weight(1f), "search", false, height = 28.dp, accent = WYellow) {
                        // Request the pokemon pool only if it hasn't arrived yet.
                        if (EventClient.data["who.pool"] == null) EventClient.send("who.h.pool")
                        // Stores the target player and clears any earlier pick name before setting
                        // the modal flag.
                        pickFor = id; pickName = ""; modalOpen = true
                    }
                    // The button sends the opposite of the current solved flag, so its label names
                    // the action. For example, an unsolved player shows "Угадал" and sends
                    // solved=true.
                    SButton(if (evFlag(person, "solved")) "В очередь" else "Угадал",
                        Modifier.width(96.dp), null, false, height = 28.dp) {
                        EventClient.send("who.h.solved") {
                            addProperty("id", id); addProperty("solved", !evFlag(person, "solved"))
                        }
                    }
                    // The turn button is shown only for players who have not yet solved.
                    if (!evFlag(person, "solved"))
                        SButton("Ход", Modifier.width(60.dp), null, false, height = 28.dp) {
                            EventClient.send("who.h.current") { addProperty("id", id) }
                        }
                    // The winner button is hidden while the state's phase is LOBBY.
                    if (evStr(state, "phase") != "LOBBY")
                        SButton("Победитель", Modifier.width(104.dp), null, false, height = 28.dp, accent = WGold) {
                            EventClient.send("who.h.winner") { addProperty("id", id) }
                        }
                }
            }
            // Voice-chat moderation, only while a round is running.
            if (control && running) {
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                    // Only kind "mute" or "deaf" is sent, with no target value. The label follows
                    // the player's current muted or deafened flag.
                    SButton(if (evFlag(person, "muted")) "Включить микрофон" else "Выключить микрофон",
                        Modifier.weight(1f), "lock", false, height = 28.dp) {
                        EventClient.send("who.h.voice") { addProperty("id", id); addProperty("kind", "mute") }
                    }
                    SButton(if (evFlag(person, "deafened")) "Включить звук" else "Выключить звук",
                        Modifier.weight(1f), "lock", false, height = 28.dp) {
                        EventClient.send("who.h.voice") { addProperty("id", id); addProperty("kind", "deaf") }
                    }
                }
            }
        }
    }

    @Composable private fun themedContent() {
        val state = EventClient.data["who.state"] as JsonObject?
        Box(Modifier.fillMaxSize()) {
            GameBackdrop(GameThemes.WhoAmI, 0f)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.width(980.dp).height(644.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (state == null) EvEmpty("Загружаем игру…") else {
                    TopBar(state)
                    // weight(1f) gives this area all column height left after TopBar and the 10dp
                    // spacing.
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        // A non-host on the "control" tab falls back to GamePage.
                        if (tab == "control" && evFlag(state, "host")) ControlPage(state) else GamePage(state)
                    }
                }
                }
            }
            // Диалог выбора для игрока из pickFor, если он есть в списке игроков.
            val pickFor = this@WhoAmIScreen.pickFor
            // No state or no matching "id" gives null, so no dialog.
            val pickTarget = (EventClient.data["who.state"] as JsonObject?)?.let { evRows(it, "players") }?.find { evStr(it, "id") == pickFor }
            // A blank pickFor never opens the dialog, even if a row's id is blank.
            if (pickFor.isNotBlank() && pickTarget != null) PickDialog(pickTarget)
            val npcState = EventClient.data["who.state"] as JsonObject?
            NpcDialogHost("who", npcState) { setModalOpen(it) }
            // Drawn last in the Box, so toasts sit above everything else.
            PlusToastHost(EventClient.toast)
        }
    }

    /*
     * Renders a black-background screen for picking an entry by name. Search text is held in a shared
     * MutableState that onQueryChange caps and PickSearchBox reads to decide whether to show its hint.
     * PickList receives both the full pool and the filtered subset, so it can tell a pool that has not
     * loaded yet from a filter that matched nothing. pickPayload returns a builder lambda that fills a
     * JsonObject with the target's id and pickName.
     */
    // Полностью чёрный фон экрана.
    private val screenBg: Color = Color.Black

    // Ввод поиска обрезается до 24 символов.
    private fun onQueryChange(query: MutableState<String>, text: String) {
        // take(24) keeps the first 24 characters, so pasting 30 characters stores only 24, and
        // shorter text passes through unchanged.
        query.value = text.take(24)
    }

    // Рамка поля поиска: подсказка видна, пока ввод пуст.
    @Composable
    private fun PickSearchBox(query: MutableState<String>, field: @Composable () -> Unit) {
        Box(
            Modifier.fillMaxSize().padding(horizontal = 10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // The hint is drawn before field(), so the Box stacks the field over it at the same
            // start-center spot. The hint disappears as soon as one character is stored.
            if (query.value.isEmpty()) {
                Text("Поиск по названию", color = CubeStyle.muted, fontSize = 10.sp)
            }
            field()
        }
    }

    // Список для выбора: строки по 6 записей, ключ строки — имя первой записи.
    @Composable
    private fun PickList(pool: List<JsonObject>, shown: List<JsonObject>) {
        // Pool emptiness is checked first, so the loading message wins even though shown is then
        // empty too.
        if (pool.isEmpty()) {
            EvEmpty("Загружаем список покемонов…")
        } else if (shown.isEmpty()) {
            EvEmpty("Ничего не найдено")
        } else {
            LazyColumn(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // chunked(6) never yields an empty row, so row.first() always has an element. For
                // example, 14 entries give rows of 6, 6 and 2.
                items(shown.chunked(6), key = { row -> evStr(row.first(), "n") }) { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each entry shows only its "n" value.
                        row.forEach { mon ->
                            Text(evStr(mon, "n"), color = CubeStyle.muted, fontSize = 10.sp)
                        }
                    }
                }
            }
        }
    }

    // Тело запроса выбора: id цели и выбранное имя.
    private fun pickPayload(target: JsonObject): JsonObject.() -> Unit = {
        addProperty("id", evStr(target, "id"))
        addProperty("name", pickName)
    }

    /*
     * Builds the body of a dialog where the user picks a replacement Pokémon for one player and sends
     * that choice to the server. The caller supplies the filtered list `shown`, the full `pool`, the
     * player's JSON `target` and a `queryState` that the search field writes into. This function does
     * not filter anything itself. The current choice is held in `pickName`: clicking a row sets it,
     * and both the row highlight and the confirm button read it. Confirming sends "who.h.set" with the
     * target's id and the chosen name, then closes the dialog.
     */


    // Content of the pick dialog: a column holding the current Pokémon, a query field,
    // the result region and the close and give buttons.
    @Composable
    private fun pickDialogContent(
        shown: List<String>,
        pool: List<String>,
        target: JsonObject,
        queryState: MutableState<String>,
    ) {
        // Delegating to the caller's state keeps the typed text alive across recompositions of
        // this function. Every keystroke is written straight back to the caller, which can then
        // recompute `shown` from it.
        var query by queryState
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Заголовок: кому выдаём и текущий статус игрока.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Column(Modifier.weight(1f)) {
                    Text("Покемон для игрока ${evStr(target, "name")}", color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // Shows a dash instead of an empty sentence when the player's "pokemon" value
                    // comes back blank, whether it is empty or only whitespace.
                    val current = evStr(target, "pokemon").ifBlank { "—" }
                    Text("Сейчас: $current. Выберите нового: он заменит карточку, а игрок вернётся в очередь.", color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
                }
                // Compares the filtered count with the whole pool. For example, 12 matches out of
                // 400 names reads "Найдено 12 из 400".
                SPill("Найдено ${shown.size} из ${pool.size}", WBlue)
            }

            val fieldShape = RoundedCornerShape(8.dp)
            BasicTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().height(32.dp)
                    .background(CubeStyle.pit, fieldShape)
                    .border(1.dp, CubeStyle.border, fieldShape),
                textStyle = TextStyle(color = CubeStyle.text, fontSize = 11.sp, fontFamily = CubeFonts.minecraft),
                singleLine = true,
                cursorBrush = SolidColor(WYellow),
                decorationBox = { inner ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        CubeIcon("search", CubeStyle.muted, 14.dp)
                        Spacer(Modifier.width(8.dp))
                        // The placeholder and the real text field share this Box and are stacked
                        // on top of each other. The placeholder only renders while the query is
                        // empty, so it disappears as soon as the first character is typed.
                        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                            if (query.isEmpty()) Text("Поиск покемона", color = CubeStyle.muted, fontSize = 11.sp, fontFamily = CubeFonts.minecraft)
                            inner()
                        }
                        // The clear icon appears only when there is text to clear. Tapping it
                        // resets the query to "", which brings the placeholder back and lets the
                        // caller restore the unfiltered list.
                        if (query.isNotEmpty()) {
                            Spacer(Modifier.width(6.dp))
                            Box(Modifier.clickable { query = "" }) { CubeIcon("close", CubeStyle.muted, 14.dp) }
                        }
                    }
                },
            )

            // The weight makes the list take all the height left between the search field and the
            // button row. A long result list therefore scrolls inside this region and never pushes
            // the buttons off the dialog.
            NativeRegion("whopick", Modifier.weight(1f).fillMaxWidth()) {
                // The same list state goes to both the scrollbar and the LazyColumn, so the
                // scrollbar follows the list's scroll position.
                val listState = rememberLazyListState()
                CScrollbar(listState, Modifier.fillMaxSize()) {
                    LazyColumn(Modifier.fillMaxSize(), state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Each Pokémon name is used as the row key, which keeps row identity
                        // stable when filtering reorders or removes items. Because of this, names
                        // in `shown` must be unique.
                        items(shown, key = { it }) { poke ->
                            val mine = poke == pickName
                            // Clicking a row always sets it as the selection. Clicking the already
                            // selected row leaves it selected, so there is no toggle-off.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(5.dp))
                                    .background(if (mine) WYellow.copy(alpha = 0.2f) else Color.Transparent)
                                    .clickable { pickName = poke },
                            ) {
                                Spacer(Modifier.width(8.dp))
                                PokemonImage(poke, Modifier.size(18.dp))
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = poke,
                                    color = if (mine) CubeStyle.text else CubeStyle.muted,
                                    fontSize = 11.sp,
                                    fontFamily = CubeFonts.minecraft,
                                    fontWeight = if (mine) FontWeight.Bold else null,
                                    modifier = Modifier.weight(1f).padding(vertical = 5.dp),
                                )
                                Spacer(Modifier.width(8.dp))
                            }
                        }
                    }
                }
            }

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Closing only dismisses the dialog. It sends nothing to the server and does not
                // change `pickName`.
                SButton("Закрыть", Modifier.weight(1f), height = 38.dp) { closePickDialog() }
                // The label reflects the current choice. With no pick it prompts "Выберите
                // покемона", and after picking Pikachu it reads "Выдать: Pikachu".
                val confirmLabel = if (pickName.isBlank()) "Выберите покемона" else "Выдать: $pickName"
                SButton(
                    label = confirmLabel,
                    modifier = Modifier.weight(2f),
                    icon = "check",
                    primary = pickName.isNotBlank(),
                    accent = WGreen,
                    height = 38.dp,
                ) {
                    // The request carries the target's "id" element exactly as it appears in the
                    // JSON, plus the picked name. `closePickDialog()` runs right after `send`
                    // returns.
                    EventClient.send("who.h.set") {
                        add("id", target["id"])
                        addProperty("name", pickName)
                    }
                    closePickDialog()
                }
            }
        }
    }

    /*
     * Renders two parts of the who-am-I game screen from JSON state: the game page's player grid and
     * the lobby card. Both read values through the ev helpers, and the lobby button sends "who.join"
     * or "who.leave" over EventClient.
     */
    // --- Содержимое страницы игры: игроки по три в ряд ---
    @Composable
    private fun BoxScope.gamePageBody(players: List<JsonObject>, state: JsonObject) {
        // With no players, a placeholder message is shown instead of the list.
        if (players.isEmpty()) EvEmpty("Пока никто не записался") else {
            LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Players are split into rows of three, so 7 players give rows of 3, 3 and 1; each
                // row is keyed by its first player's "id".
                items(players.chunked(3), key = { row -> evStr(row.first(), "id") }) { row -> GamePageRow(row, state) }
            }
        }
    }

    // --- ЛОББИ: карточка сессии ---
    @Composable
    private fun ColumnScope.lobbyCardContent(me: JsonObject, state: JsonObject) {
        // The "in" flag on me is checked first, so a joined player sees the wait message even when
        // applications are closed.
        Text(
            if (evFlag(me, "in")) "Ждите старта: каждому достанется свой покемон."
            else if (!evFlag(state, "apps")) "Ведущий пока не принимает заявки."
            else "Подайте заявку, чтобы играть. Покемона вы узнаете только угадав его.",
            color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp
        )
        Text("Игроков: ${evRows(state, "players").size}/${evInt(state, "max")}", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // The weighted spacer takes the leftover height, pushing the button to the bottom of the
        // card.
        Spacer(Modifier.weight(1f))
        // The join button is disabled while the state's "apps" flag is off.
        if (evFlag(me, "in")) SButton("Снять заявку", Modifier.fillMaxWidth(), "close", false, height = 40.dp) { EventClient.send("who.leave") }
        else SButton("Подать заявку", Modifier.fillMaxWidth(), "check", height = 40.dp, accent = WGreen, enabled = evFlag(state, "apps")) { EventClient.send("who.join") }
    }

    /*
     * Builds the body of the turn card for a guessing round from a JSON state object. A header shows
     * the round number and the solved count. Below it, the phase decides between the current-turn
     * panel and a waiting notice. In the "TURN" phase, the active player who has not yet solved gets
     * action buttons that send "who.guess" or "who.end" through EventClient. The card keeps no state
     * of its own and recomposes from the arguments the caller passes in.
     */


    // «Кто я?»: карточка хода со счётом раунда, текущим игроком и действиями для того, чей сейчас ход.
    @Composable
    private fun ColumnScope.turnCardContent(phase: String, state: JsonObject, stage: String, myTurn: Boolean, me: JsonObject) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            EvFact("Раунд", "${evInt(state, "gameRound")}", WGold, Modifier.weight(1f))
            // The solved count is shown against the size of the "players" list, so 2 solved out of
            // 5 rows reads "2/5".
            EvFact("Угадали", "${evInt(state, "solved")}/${evRows(state, "players").size}", WGreen, Modifier.weight(1f))
        }
        if (phase == "TURN") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PlayerHead(evStr(state, "currentName"), 30.dp)
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(if (myTurn) "Ваш ход" else "Ходит ${evStr(state, "currentName")}",
                        color = if (myTurn) WGold else CubeStyle.text, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    Text("Стадия: ${evStr(state, "stageLabel")}", color = CubeStyle.muted, fontSize = 10.sp)
                }
            }
            val answer = evStr(state, "answer")
            // The pill needs both the AFTER_ANSWER stage and an answer other than "NONE". Any
            // value besides "YES" or "NO" shows as unknown in the muted colour.
            if (stage == "AFTER_ANSWER" && answer != "NONE") {
                SPill("Ответ: ${when (answer) { "YES" -> "ДА"; "NO" -> "НЕТ"; else -> "НЕИЗВЕСТНО" }}",
                    when (answer) { "YES" -> WGreen; "NO" -> WRed; else -> CubeStyle.muted })
            }
            // A player who has already solved gets no controls, even on their own turn.
            if (myTurn && !evFlag(me, "solved")) {
                // Any stage other than QUESTION or AFTER_ANSWER falls through to the naming hint.
                when (stage) {
                    "QUESTION" -> {
                        Text("Задайте вопрос голосом. «Да» оставит ход за вами, «Нет» передаст очередь.",
                            color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
                        SButton("Попробовать угадать", Modifier.fillMaxWidth(), "hand", height = 38.dp, accent = WGold,
                            onClick = { EventClient.send("who.guess") })
                    }
                    "AFTER_ANSWER" -> {
                        // AFTER_ANSWER offers both guessing and ending the turn, while QUESTION
                        // offers only guessing.
                        SButton("Попробовать угадать", Modifier.fillMaxWidth(), "hand", height = 38.dp, accent = WGold,
                            onClick = { EventClient.send("who.guess") })
                        SButton("Закончить ход", Modifier.fillMaxWidth(), "arrow-right", height = 38.dp,
                            onClick = { EventClient.send("who.end") })
                    }
                    else -> {
                        Text("Назовите покемона голосом. Ведущий нажмёт «правильно» или «неверно».",
                            color = WGold, fontSize = 11.sp, lineHeight = 14.sp)
                    }
                }
            }
        } else {
            // Every phase other than TURN and INTRODUCTION shows the round-over text.
            Text(
                if (phase == "INTRODUCTION") "Ознакомьтесь с покемонами других игроков. Ведущий начнёт ходы."
                else "Раунд завершён. Ждите решения ведущего.",
                color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp
            )
        }
    }

    /**
     * Screen for a turn-based guessing round, whose AnswerCard chooses which controls to show from the
     * round's phase and stage.
     */
    /**
     * Shows only a hint unless phase is exactly "TURN", so a null or any other phase never shows
     * buttons; during a turn it shows an optional answer line and then one of three button sets
     * chosen by stage.
     */
    @Composable
    private fun ColumnScope.AnswerCard(phase: String?, cur: JsonObject?, stage: String?) {
        if (phase != "TURN") {
            Text("Кнопки появятся во время хода.", color = CubeStyle.muted, fontSize = 10.sp)
            return
        }
        // A null cur makes evStr yield null, which counts as blank, so the answer line is skipped.
        if (!cur?.evStr("pokemon").isNullOrBlank()) {
            Text("Ответ: ${cur?.evStr("pokemon")}", color = WGold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        // Any stage besides "QUESTION" and "AFTER_ANSWER", null included, falls through to the
        // judge buttons.
        when (stage) {
            "QUESTION" -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Yes and No split the row by equal weight, while "?" keeps a fixed 48 dp.
                SButton("Да", Modifier.weight(1f), "check", accent = WGreen, height = 38.dp) {
                    // All three answer buttons send one event name and differ only in the value
                    // written into the payload: "yes", "no" or "idk".
                    EventClient.send("who.h.answer") { sendAnswerValue("yes") }
                }
                SButton("Нет", Modifier.weight(1f), "close", accent = WRed, height = 38.dp) {
                    EventClient.send("who.h.answer") { sendAnswerValue("no") }
                }
                SButton("?", Modifier.width(48.dp), height = 38.dp) {
                    EventClient.send("who.h.answer") { sendAnswerValue("idk") }
                }
            }
            "AFTER_ANSWER" -> SButton("Завершить ход", Modifier.fillMaxWidth(), "arrow-right", height = 38.dp) {
                // Ending the turn sends the event with no payload block.
                EventClient.send("who.h.endturn")
            }
            else -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                SButton("Правильно", Modifier.weight(1f), "check", accent = WGreen, height = 38.dp) {
                    EventClient.send("who.h.judge") { sendJudgeCorrect(true) }
                }
                SButton("Неверно", Modifier.weight(1f), "close", accent = WRed, height = 38.dp) {
                    EventClient.send("who.h.judge") { sendJudgeCorrect(false) }
                }
            }
        }
    }

    /**
     * Values are written as strings, so page 3 becomes "3" and the deltas are "-1" and "1".
     */
    private fun JsonObject.sendPageNumber(n: Int) { addProperty("n", n.toString()) }
    private fun JsonObject.sendDeltaBack()    { addProperty("delta", "-1") }
    private fun JsonObject.sendDeltaForward() { addProperty("delta", "1") }

    /**
     * Screen for the "whoami" game, supplying its id, title, icon and accent color through the
     * PlusScreenBase overrides.
     */
    fun gameId() = "whoami"
    fun title() = "Кто я?"
    fun icon() = "user-question-mark"
    fun accent() = WGold

    data class WLine(val kind: String, val text: String, val color: Color, val canStar: Boolean = false)

    @Composable
    fun ColumnScope.controlPageContent(control: Boolean, state: JsonObject, running: Boolean, phase: String, players: List<*>) {
        if (!control) Text("Партией управляет другой ведущий. Вам доступен только полный сброс.", color = WRed, fontSize = 10.sp, lineHeight = 13.sp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Shows the current player count over the state's "max" value, so 3 players with max 8
            // reads "3/8".
            EvFact("Игроков", "${players.size}/${state.evInt("max")}", WBlue, Modifier.weight(1f))
            EvFact("Заявки", if (state.evFlag("apps")) "открыты" else "закрыты", if (state.evFlag("apps")) WGreen else CubeStyle.muted, Modifier.weight(1f))
        }
        /**
         * Label, icon and the fourth argument all flip on the "apps" flag, but the same
         * "who.h.apps" command is sent in both states; the button is locked while a game runs.
         */
        SButton(if (state.evFlag("apps")) "Закрыть заявки" else "Открыть заявки", Modifier.fillMaxWidth(),
            if (state.evFlag("apps")) "close" else "check", !state.evFlag("apps"), enabled = !running && control, height = 36.dp, accent = WGreen) { EventClient.send("who.h.apps") }
        /**
         * Starting takes a plain click, while stopping a running game needs the hold button.
         */
        if (!running) {
            SButton("Запустить игру", Modifier.fillMaxWidth(), "check", enabled = control, height = 40.dp, accent = WGreen) { EventClient.send("who.h.start") }
        } else {
            StaffHoldButton("Остановить игру", CubeStyle.danger, Modifier.fillMaxWidth(), enabled = control, height = 46.dp, caption = "удерживайте") { EventClient.send("who.h.stop") }
        }
        /**
         * Round controls shown only during the INTRODUCTION phase.
         */
        if (phase == "INTRODUCTION") {
            SButton("Начать ходы", Modifier.fillMaxWidth(), "arrow-right", enabled = control, height = 38.dp, accent = WGold) { EventClient.send("who.h.begin") }
            SButton("Раздать всех заново", Modifier.fillMaxWidth(), "refresh", false, enabled = control, height = 34.dp) { EventClient.send("who.h.rerollall") }
        }
        if (phase == "FINISHED") {
            SButton("Следующий случайный раунд", Modifier.fillMaxWidth(), "arrow-right", enabled = control, height = 38.dp, accent = WGreen) { EventClient.send("who.h.next") }
        }
        /**
         * The weighted spacer pushes the reset button to the bottom of the column.
         */
        Spacer(Modifier.weight(1f))
        /**
         * No enabled argument is passed, so a host without control can still use it, as the notice
         * above says.
         */
        StaffHoldButton("Аварийный полный сброс", CubeStyle.danger, Modifier.fillMaxWidth(), height = 46.dp, caption = "удерживайте, удалит игру и заявки") { EventClient.send("who.h.reset") }
    }

    /*
     * Renders two control sections of a screen from a JSON state object: nine toggle buttons labelled
     * with Roman numerals, and a player-limit readout with minus and plus buttons. Both sections are
     * ColumnScope extensions, so they must be called inside a Column. They only read state, and every
     * click sends an event through EventClient instead of changing anything locally. All buttons are
     * disabled while running is true or isControl is false.
     */
    // ── CONTROL page ─────────────────────────────────────────────────────

    @Composable
    private fun ColumnScope.GenSection(state: JsonObject, running: Boolean, isControl: Boolean) {
        // If the "generations" key is missing, the list is empty and no button shows as active.
        val gens = state.get("generations")?.asJsonArray?.map { it.asInt } ?: emptyList()
        // Index 0 holds an empty string so that romans[g] maps 1..9 directly. chunked(5) gives the
        // rows [1..5] and [6..9].
        val romans = listOf("", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX")
        (1..9).chunked(5).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each button's active flag comes only from gens, so a toggle shows up only once
                // new state arrives.
                row.forEach { g ->
                    SButton(
                        label = romans[g],
                        modifier = Modifier.weight(1f),
                        primary = gens.contains(g),
                        enabled = !running && isControl,
                        accent = WYellow,
                        height = 30.dp,
                        onClick = {
                            EventClient.send("who.h.gen") {
                                addProperty("action", "th_toggle")
                                addProperty("gen", g)
                            }
                        },
                    )
                }
                // Empty slots for incomplete rows
                repeat(5 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }

    @Composable
    private fun ColumnScope.MaxSection(state: JsonObject, running: Boolean, isControl: Boolean) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the label the leftover width, which keeps the two 44dp buttons at
            // the right edge.
            Text(
                text     = "Лимит игроков: ${evInt(state, "max")}",
                modifier = Modifier.weight(1f),
                color    = CubeStyle.muted,
                fontSize = 10.sp,
            )
            // Each press sends a delta of 1 as a Long. The shown limit changes only through new
            // state.
            SButton("−", Modifier.width(44.dp), primary = false, enabled = !running && isControl,
                height = 28.dp,
                onClick = { EventClient.send("who.h.max") { addProperty("action", "change"); addProperty("delta", -1L) } })
            SButton("+", Modifier.width(44.dp), primary = false, enabled = !running && isControl,
                height = 28.dp,
                onClick = { EventClient.send("who.h.max") { addProperty("action", "change"); addProperty("delta", +1L) } })
        }
    }

    /*
     * Renders the control page's player list, with one HostRow per signed-up player, built from the
     * shared state and control flag.
     */
	// Player card of the control page: a hint while nobody signed up, then one host row per player.
	@Composable
	private fun ColumnScope.controlPageBody(players: List<JsonObject>, state: JsonObject, control: Boolean) {
		// The hint is drawn above the column rather than replacing it, so with no players the
		// column is simply empty.
		if(players.isEmpty()) Text("Пока никто не записался.", color = CubeStyle.muted, fontSize = 11.sp)
		LazyColumn(
			modifier = Modifier.fillMaxSize(),
			verticalArrangement = Arrangement.spacedBy(6.dp),
		) {
			// Each player's "id" is the row key, which LazyColumn requires to be unique; it keeps
			// row state tied to the player when the list reorders.
			items(players, key = { evStr(it, "id") }) { p ->
				HostRow(state, p, control)
			}
		}
	}

    private fun closePickDialog() { pickFor = ""; pickName = ""; setModalOpen(false) }

    private fun JsonObject.sendAnswerValue(value: String) { addProperty("value", value) }
    private fun JsonObject.sendJudgeCorrect(correct: Boolean) { addProperty("correct", correct) }

    // Lobby card before the game, the turn card while it runs.
    @Composable
    private fun LobbyCard(state: JsonObject, me: JsonObject) {
        EvCard(if (evFlag(me, "in")) "Вы записаны на игру" else "Заявка на игру", Modifier.fillMaxWidth().height(230.dp),
            accent = if (evFlag(me, "in")) WGreen else null) { lobbyCardContent(me, state) }
    }

    @Composable
    private fun TurnCard(state: JsonObject, me: JsonObject) {
        EvCard(phaseLabel(state), Modifier.fillMaxWidth().height(300.dp)) {
            turnCardContent(evStr(state, "phase"), state, evStr(state, "stage"), evStr(state, "current") == evStr(me, "id"), me)
        }
    }

    // One row of three player cards; a short last row keeps its cards at a third of the width.
    @Composable
    private fun GamePageRow(row: List<JsonObject>, state: JsonObject) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            row.forEach { PlayerCard(state, it, Modifier.weight(1f)) }
            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }

    // Host page: the game controls, the generations and limit, and the players with their tools.
    @Composable
    private fun ControlPage(state: JsonObject) {
        val control = evFlag(state, "control")
        val running = evFlag(state, "running")
        val players = evRows(state, "players")
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Column(Modifier.width(330.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                EvCard("Игра", Modifier.fillMaxWidth().weight(1f)) { controlPageContent(control, state, running, evStr(state, "phase"), players) }
                HostExtras("who", state, Modifier.fillMaxWidth().height(168.dp), true)
            }
            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                EvCard("Поколения и лимит", Modifier.fillMaxWidth().height(150.dp)) { GenSection(state, running, control); MaxSection(state, running, control) }
                EvCard("Игроки", Modifier.fillMaxWidth().weight(1f)) { controlPageBody(players, state, control) }
            }
        }
    }

    // A Poké Ball: red top, white bottom, a dark band and button across the middle.
    @Composable
    private fun Ball(size: Dp, theme: GameTheme) {
        Canvas(Modifier.size(size)) {
            val r = this.size.minDimension / 2
            drawArc(WRed, 180f, 180f, true)
            drawArc(Color.White, 0f, 180f, true)
            drawRect(Color(0xFF111111), Offset(0f, center.y - r * 0.08f), Size(this.size.width, r * 0.16f))
            drawCircle(Color(0xFF111111), r * 0.3f, center)
            drawCircle(theme.text, r * 0.18f, center)
        }
    }

    // The list with a scrollbar at its right edge that follows the list's state.
    @Composable
    private fun CScrollbar(state: LazyListState, modifier: Modifier, content: @Composable () -> Unit) {
        Box(modifier) {
            content()
            VerticalScrollbar(rememberScrollbarAdapter(state), Modifier.align(Alignment.CenterEnd).fillMaxHeight())
        }
    }
}
