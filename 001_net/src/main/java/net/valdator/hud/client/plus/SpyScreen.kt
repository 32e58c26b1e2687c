/*
 * Holds the Spy screen colors and the eighteen lowercase type names used by the guessing game.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.unit.Dp
import net.valdator.hud.client.expedition.NativePokemon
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.draw.clip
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
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.NativeRegion
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

/**
 * Each color is an opaque 0xAARRGGBB value with alpha FF.
 */
internal val SGold = Color(0xFFFFC857)
internal val SGreen = Color(0xFF5FE3A1)
internal val SRed = Color(0xFFFF5964)
internal val SBlue = Color(0xFF5AA9FF)
internal val SViolet = Color(0xFF2FD4E5)

/** Типы для «Угадай покемона». */
internal val GuessTypes = listOf("normal", "fire", "water", "electric", "grass", "ice",
    "fighting", "poison", "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy")

class SpyScreen(startPage: String) : PlusScreenBase(1200f, 800f) {
    /*
     * Shows the spy game in a fixed 1200 by 800 screen. The screen sends "spy.open" and "spy.close" to
     * EventClient and reads the cached "spy.state" JSON on every composition. It draws a top bar, a
     * status strip and one scrollable tab, either the game tab or the host control tab. Tab changes go
     * through go, which restarts pageStartedAt. Escape closes the guess modal first.
     */
  /**
   * A startPage of "host" opens the control tab, and any other value opens the game tab.
   */
  private var tab by mutableStateOf(if (startPage == "host") "control" else "game")
  private var guessOpen by mutableStateOf(false)
  internal var guessCard by mutableStateOf("")

  override fun onOpened() { EventClient.send("spy.open") }
  override fun onClosed() {
    EventClient.send("spy.close")
    // drop the cached spy state
    EventClient.data.remove("spy.state")
  }
  override fun onEscape(): Boolean {
    // If the guess modal is open, Escape clears the guess fields and modalOpen together and
    // returns true, which consumes the key. Otherwise it returns false.
    if (guessOpen) {
      guessOpen = false
      guessCard = ""
      modalOpen = false
      return true
    }
    return false
  }

  private fun go(next: String) {
    tab = next
    // Every tab switch sets pageStartedAt to the current time, so base timing counts from the
    // moment the new tab appears.
    pageStartedAt = System.currentTimeMillis()
  }

  @Composable override fun content() {
    CompositionLocalProvider(LocalGameTheme provides GameThemes.spy) {
      MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) { themedContent() }
    }
  }


  @Composable private fun TopBar(state: JsonObject?) {
    // The phase pill turns red during VOTING and is violet in every other phase.
    val voting = evStr(state, "phase") == "VOTING"
    Row(
      Modifier.fillMaxWidth().height(48.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      ThemedTitle(GameThemes.spy, "ШПИОН", "Найдите шпиона или узнайте карточку, пока вас не раскрыли", Modifier.weight(1f))
      SPill(evStr(state, "phaseLabel").uppercase(), if (voting) SRed else SViolet)
      PlusTab("Игра", "trophy", tab == "game", SGold, 0, 96, onClick = { go("game") })
      // The host tab button appears only when the state's "host" flag is set.
      if (evFlag(state, "host"))
        PlusTab("Ведущий", "settings-cog", tab == "control", SGreen, 0, 108, onClick = { go("control") })
      CubeButton("Закрыть", iconName = "close", onClick = {
        UiSounds.play(UiSounds.Kind.CLICK)
        class_310.method_1551().method_1507(null)
      })
    }
  }

    /*
     * Shows the player's guess sheet as a modal over the rest of the screen. GuessDialog reads the
     * "me" object from the state JSON, keeps search, generation and type filters in remembered Compose
     * state, and derives the visible card list from them. It draws a dimmed backdrop that resets the
     * guess and modal flags when tapped, with a fixed-size panel that hands rendering to
     * GuessDialogContent.
     */
    /** Guess sheet over a dimmed backdrop: the player's cards, filtered by search
     *  text, generation and type. */
    @Composable
    private fun GuessDialog(state: JsonObject) {
        val me = evObj(state, "me")
        // A missing "cards" array gives an empty list.
        val cards = me["cards"]?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
        val hasGH = evFlag(evObj(state, "me"), "guessNow")
        // Cards with a species get the model grid.
        val hasModels = cards.any { evStr(it, "species").isNotBlank() }
        // An empty text, 0 and an empty type string each mean that filter is off.
        val qState = remember { mutableStateOf("") }
        val genState = remember { mutableStateOf(0) }
        val typesState = remember { mutableStateOf("") }
        val q by qState
        val gen by genState
        val types by typesState
        // Cards matching the search text, generation and type filters.
        val shown = remember(cards, q, gen, types) {
            // Trimming makes a blank query match every card, and "  spi " finds "Spider"
            // regardless of case.
            val s = q.trim()
            cards.filter { c ->
                (gen == 0 || evInt(c, "gen") == gen) &&
                    (types.isEmpty() || evWords(c, "types").contains(types)) &&
                    (s.isEmpty() || evStr(c, "name").contains(s, ignoreCase = true))
            }
        }
        // Six per row with models, three for text-only cards.
        val perRow = if (hasModels) 6 else 3
        // Clicking the backdrop closes the dialog.
        Box(
            Modifier.fillMaxSize().background(Color(0xCC000000))
                .clickable { guessOpen = false; guessCard = ""; setModalOpen(false) },
            contentAlignment = Alignment.Center
        ) {
            // The empty onClick is remembered so the lambda stays the same across recompositions.
            ExpPanel(
                Modifier.width(940.dp).height(610.dp).clickable(enabled = false, onClick = remember { {} }),
                SRed, true, 16.dp
            ) {
                // Each filter goes in with a setter that writes its remembered state, so changes
                // recompose and recompute shown; the full card list is passed as well.
                GuessDialogContent(
                    hasModels, shown, cards, state, hasGH,
                    qState, genState, typesState, perRow
                )
            }
        }
    }

    /*
     * Draws the spy mini-game screen on the window supplied by its base class. Its chip helper builds
     * a rounded, bordered, clickable box whose colours depend on whether it is selected, and plays a
     * click sound before running the caller's handler.
     */


    /**
     * The spy mini-game screen, painted inside the window provided by [PlusScreenBase].
     */
    private val barGreen = Color(0xFF22C55E)
    private val barRed = Color(0xFFEF4444)

    @Composable
    private fun GuessChip(label: String, on: Boolean, color: Color, modifier: Modifier, typeId: String? = null, onClick: () -> Unit) {
        val shape = RoundedCornerShape(5.dp)
        // Selected chips fill with the colour at 35% alpha and get a full-colour border.
        // Unselected chips fill with translucent black and get a 35% alpha border. Clipping comes
        // before clickable, so the press feedback stays inside the rounded shape.
        val base = modifier
            .fillMaxHeight()   // fill the row's height
            .clip(shape)
            .background(if (on) color.copy(alpha = 0.35f) else Color(0x55000000), shape)
            .border(1.dp, if (on) color else color.copy(alpha = 0.35f), shape)
        // Keyed on onClick, the same lambda is reused across recompositions until the handler
        // changes. The sound always plays before the handler.
        val click = remember(onClick) { { UiSounds.play(UiSounds.Kind.CLICK); onClick() } }
        // With a type id the chip shows its 16dp icon, otherwise the label text.
        Box(base.clickable(onClick = click), contentAlignment = Alignment.Center) {
            // The label is ignored when typeId is set. Otherwise it is one bold 9sp line, muted
            // when the chip is off.
            if (typeId != null) ExpTypeIcon(typeId, 16.dp) else Text(label, color = if (on) CubeStyle.text else CubeStyle.muted, fontSize = 9.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }

    /*
     * Builds the spy game's control page from a JSON state object by reading its running flag, phase,
     * player rows and apps flag once and passing them to the card-content helpers. The game card and
     * the players card receive the same player rows. The settings and players cards also receive the
     * screen instance itself.
     */
    @Composable
    private fun ControlPage(state: JsonObject) {
        val running = evFlag(state, "running")
        val phase = evStr(state, "phase")
        val players = evRows(state, "players")
        val apps = evFlag(state, "apps")

        // Two fixed-width columns of cards, then the players/roles card filling the remaining width.
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                Modifier
                    .width(330.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // weight(1f) gives the game card whatever column height is left after the fixed
                // 168 dp extras panel below it.
                EvCard("Игра", Modifier.fillMaxWidth().weight(1f)) { controlPageContent(apps, running, state, players) }
                HostExtras("spy", state, Modifier.fillMaxWidth().height(168.dp), true)
            }
            Column(
                Modifier
                    .width(300.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The title shows the phaseLabel value, while the body is driven by the separate
                // phase value.
                EvCard("Этап: ${evStr(state, "phaseLabel")}", Modifier.fillMaxWidth().weight(1f), SViolet) {
                    controlPageEvCardContent(phase, state)
                }
                // The qualified this passes the enclosing SpyScreen, not any receiver the card's
                // content lambda may have.
                EvCard("Пак и настройки", Modifier.fillMaxWidth().height(214.dp)) { packsCard(state, running) }
            }
            // In the Row, weight(1f) gives this card the width left after 330 dp + 300 dp + two 14
            // dp gaps, that is, the full width minus 658 dp.
            EvCard("Игроки и роли", Modifier.weight(1f).fillMaxHeight()) {
                playersList(players, state)
            }
        }
    }

    /*
     * Provides a screen, built on PlusScreenBase, whose Setting rows let the user step a named value
     * down or up by sending spy.h.setting events. The shown value is only the string the caller
     * passes, so a row changes only when the caller recomposes it with a new value.
     */
    /**
     * Draws one setting row: a label, a minus button, the value, and a plus button,
     * each button sending a setting event for [key].
     */
    @Composable
    private fun Setting(label: String, value: String, key: String, enabled: Boolean) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label all the width left after the three fixed 40dp slots and
            // the 6dp gaps.
            Text(label, modifier = Modifier.weight(1f), color = CubeStyle.muted, fontSize = 10.sp)
            // remember(key) keeps the same click lambda across recompositions and rebuilds it only
            // when key changes, while enabled is passed on its own.
            SButton("\u2212", modifier = Modifier.width(40.dp), enabled = enabled, height = 28.dp,
                onClick = remember(key) {
                    {
                        // The event carries a relative step under key, -1 here and +1 for the plus
                        // button, rather than a new absolute value.
                        EventClient.send("spy.h.setting") { addProperty(key, -1) }
                    }
                }
            )
            Text(value, modifier = Modifier.width(40.dp), color = SGold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            SButton("+", modifier = Modifier.width(40.dp), enabled = enabled, height = 28.dp,
                onClick = remember(key) {
                    {
                        EventClient.send("spy.h.setting") { addProperty(key, 1) }
                    }
                }
            )
        }
    }

    /*
     * Renders one host-control card for a single player in a spy game, reading both the shared game
     * state and that player's JSON object. The top row shows the player's head and name, the vote
     * tally during the VOTING phase, and the role and status pills once the game is running. The
     * bottom row holds the actions, each sending an EventClient event that carries the player's id:
     * removal before the game, and during the game an alive toggle plus a "make current" button while
     * questioning.
     */
    @Composable
    fun HostRow(state: JsonObject, person: JsonObject) {
        // Read once per composition and captured by every click lambda below, so each event
        // targets the id this card was composed with.
        val hid = evStr(person, "id")
        // This flag picks both which pills appear and which action set is shown; alive only
        // changes anything while it is true.
        val inGame = evFlag(state, "running")
        val alive = evFlag(person, "alive")
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(LocalGameTheme.current.corner))
                .background(Color(0x33000000))
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PlayerHead(evStr(person, "name"), 22.dp)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        evStr(person, "name"),
                        color = CubeStyle.text,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // «Кто голосует» — видно во время голосования
                    if (evStr(state, "phase") == "VOTING") {
                        // Example: votes 3 with voters A and B gives "Голосов: 3 · за: A, B"; with
                        // no voters only "Голосов: 3" is shown.
                        val v = evInt(person, "votes")
                        val who = evWords(person, "voters")
                        val line = "Голосов: $v" +
                            (if (who.isNotEmpty()) " · за: " + who.joinToString(", ") else "")
                        Text(
                            line,
                            color = SGold,
                            fontSize = 10.sp,
                            lineHeight = 12.sp
                        )
                    }
                }
                // The role pill depends on the spy key being present, so a person object without
                // it shows no role pill at all.
                if (inGame && person.has("spy")) {
                    val isSpy = evFlag(person, "spy")
                    SPill(
                        if (isSpy) "ШПИОН" else "МИРНЫЙ",
                        if (isSpy) SRed else SGold
                    )
                }
                if (inGame) {
                    SPill(if (alive) "В ИГРЕ" else "ВЫБЫЛ", if (alive) SGreen else SRed)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Before the game starts, removal is the only action, and it needs a hold rather
                // than a tap.
                if (!inGame) {
                    StaffHoldButton(
                        label = "Убрать",
                        color = CubeStyle.danger,
                        modifier = Modifier.width(100.dp),
                        height = 28.dp,
                        onConfirm = { EventClient.send("spy.h.remove") { addProperty("id", hid) } }
                    )
                } else {
                    // A single button works as a toggle: it sends the opposite of the current
                    // alive flag. A living player sends alive=false under "Исключить", and an
                    // eliminated one sends true under "Вернуть".
                    SButton(
                        label = if (alive) "Исключить" else "Вернуть",
                        modifier = Modifier.weight(1f),
                        primary = false,
                        height = 28.dp,
                        accent = if (alive) SRed else SGreen,
                        onClick = {
                            EventClient.send("spy.h.alive") {
                                addProperty("id", hid)
                                // The negation is taken from the alive value read at composition,
                                // so the sent value matches what the label showed.
                                addProperty("alive", !alive)
                            }
                        }
                    )
                    // «Назначить ходящим» — только для живых во время вопросов
                    if (alive && evStr(state, "phase") == "QUESTIONING") {
                        // When this button is shown, weight(1f) splits the row width equally
                        // between it and the toggle. Otherwise the toggle fills the whole row.
                        SButton(
                            label = "Назначить ходящим",
                            modifier = Modifier.weight(1f),
                            primary = false,
                            height = 28.dp,
                            onClick = { EventClient.send("spy.h.current") { addProperty("id", hid) } }
                        )
                    }
                }
            }
        }
    }

    /*
     * Draws the spy game screen from the "spy.state" JSON object in EventClient.data. One Box stacks
     * its children so later ones draw on top: the backdrop, then a fixed 980 by 644 dp column with the
     * top bar and active page, then the dialogs and toasts.
     */
    // Themed content of the spy screen: the backdrop, the control or game page chosen by the
    // current tab, and the dialogs.
    @Composable private fun themedContent() {
        val state = EventClient.data["spy.state"] as JsonObject?
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            GameBackdrop(GameThemes.spy, 0f)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    Modifier.width(980.dp).height(644.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Until the state arrives, a loading placeholder fills the column instead of
                    // the bar and page.
                    if (state == null) EvEmpty("Загружаем игру…") else {
                        TopBar(state)
                        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                            // The control page shows only when tab is "control" and the host flag
                            // is set; otherwise the game page shows.
                            if (tab == "control" && state.evFlag("host")) ControlPage(state) else GamePage(state)
                        }
                    }
                }
            }
            // The guess dialog needs the state object, so it stays hidden while state is null,
            // even if guessOpen is set.
            val s2 = EventClient.data["spy.state"] as JsonObject?
            if (guessOpen && s2 != null) GuessDialog(s2)
            // The NPC host gets a callback that ignores its Boolean; remember keyed on this screen
            // keeps the same lambda across recompositions.
            NpcDialogHost("spy", EventClient.data["spy.state"] as JsonObject?, remember(this) { { _: Boolean -> } })
            PlusToastHost(EventClient.toast)
        }
    }

    /*
     * Builds the Compose bodies of the spy game's cards from JSON state objects, `me` for the local
     * player and `st` or `state` for the game. Flags in those objects choose texts and buttons, and
     * each button tap sends a "spy." command through EventClient.
     */
    // Game card content: the skip-vote button and the player list.
    @Composable
    private fun ColumnScope.gamePageBody(players: List<JsonObject>, canVote: Boolean, me: JsonObject, running: Boolean, state: JsonObject) {
        // The empty notice does not replace the list; the LazyColumn below is still laid out.
        if (players.isEmpty()) Text("Пока никто не записался.", color = CubeStyle.muted, fontSize = 11.sp)
        // The label and the selected look both come from the same "skip" flag on `me`.
        if (canVote) SButton(
            if (evFlag(me, "skip")) "Пропуск выбран" else "Пропустить голосование", Modifier.fillMaxWidth(), "arrow-right",
            primary = evFlag(me, "skip"), height = 34.dp, accent = SGold,
        ) { EventClient.send("spy.skip") }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            gamePageLazyList(players, me, running, state, canVote)
        }
    }

    // Lobby card content: status texts and the join or leave button.
    @Composable
    private fun ColumnScope.lobbyCardBody(me: JsonObject, st: JsonObject) {
        // The "in" check comes first, so a player who has applied sees the waiting text even after
        // applications close.
        Text(
            when {
                evFlag(me, "in") -> "Ждите старта: роли и карточка раздадутся случайно."
                !evFlag(st, "apps") -> "Ведущий пока не принимает заявки."
                else -> "Подайте заявку, чтобы играть."
            }, color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp,
        )
        Text("Пак: " + evStr(st, "packName"), color = SGold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // The player count is the size of the "players" rows, giving for example "Игроков: 3/8 ·
        // шпионов: 1".
        Text("Игроков: ${evRows(st, "players").size}/${evInt(st, "max")} · шпионов: ${evInt(st, "spyCount")}", color = CubeStyle.muted, fontSize = 10.sp)
        // The weighted spacer takes the leftover height and pushes the button to the bottom of the
        // card.
        Spacer(Modifier.weight(1f))
        if (evFlag(me, "in")) {
            SButton("Снять заявку", Modifier.fillMaxWidth(), "close", primary = false, height = 40.dp) { EventClient.send("spy.leave") }
        } else {
            // Joining is disabled while "apps" is false, but leaving is always enabled.
            SButton("Подать заявку", Modifier.fillMaxWidth(), "check", enabled = evFlag(st, "apps"), accent = SGreen, height = 40.dp) { EventClient.send("spy.join") }
        }
    }

    /*
     * Provides the search, filter and result-list parts of a card-browsing screen built on
     * PlusScreenBase. The query, generation and type live in MutableState holders passed in by the
     * caller: the change handlers write them, and the search field reads the query to decide whether
     * its hint shows. The result list draws an already-filtered list, split into rows of cards.
     */
    // Search input is capped at 24 characters.
    private fun queryChanged(query: MutableState<String>, q: String) {
        query.value = q.take(24)
    }

    // Picking the already selected generation clears the filter.
    private fun generationToggled(generation: MutableState<Int>, g: Int) {
        // With generation 3 selected, picking 3 sets it to 0 and picking 5 sets it to 5.
        generation.value = if (generation.value == g) 0 else g
    }

    // Picking the already selected type clears the filter.
    private fun typeToggled(type: MutableState<String>, t: String) {
        type.value = if (type.value == t) "" else t
    }

    @Composable
    private fun searchField(query: MutableState<String>, field: @Composable () -> Unit) {
        Box(
            Modifier.fillMaxSize().padding(horizontal = 10.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Box stacks its children in call order, so the hint sits under the field and
            // disappears once any character is typed.
            if (query.value.isEmpty()) {
                Text("Поиск по названию", color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
            }
            field()
        }
    }

    @Composable
    private fun BoxScope.resultList(
        shown: List<JsonObject>,
        perRow: Int,
        models: Boolean,
        now: Boolean,
    ) {
        // Returning early means the LazyColumn is never built for an empty list.
        if (shown.isEmpty()) {
            EvEmpty("Ничего не найдено")
            return
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Each lazy item is one row of up to perRow cards, keyed by its first card's name.
            items(shown.chunked(perRow), key = { rowName(it) }) { row ->
                SpyGuessRow(row, this@SpyScreen, models, now, perRow)
            }
        }
    }

    /**
     * chunked never produces an empty row, so first() always has an element here.
     */
    private fun rowName(row: List<JsonObject>) = evStr(row.first(), "name")

    private fun addGuessCard(spy: SpyScreen, send: JsonObject) {
        // Uses the guessCard of the screen passed in, and Gson's addProperty replaces any existing
        // "card" value.
        send.addProperty("card", spy.guessCard)
    }

    /*
     * Draws the content of the spy guess dialog: a header, optional search and filter controls, a grid
     * of selectable cards, and a row with close and confirm buttons. The caller owns the query,
     * generation and type filter values and passes them in as MutableState, so edits here write back
     * to the caller. The caller also supplies the filtered `shown` list; this code only shows the
     * filters and counts. The chosen card lives in the shared `guessCard` field, and closing or
     * confirming also updates `guessOpen` and `modalOpen`. Selecting and confirming only work while
     * `now` is true.
     */


    /**
     * Screen class that holds this dialog; the fields `guessCard`, `guessOpen` and `modalOpen` used
     * below are not declared in this class body.
     */
    // Содержимое панели диалога попытки шпиона: заголовок, фильтры, сетка карточек и кнопки.
    @Composable
    private fun BoxScope.GuessDialogContent(
        models: Boolean,
        shown: List<JsonObject>,
        cards: List<JsonObject>,
        state: JsonObject,
        now: Boolean,
        queryState: MutableState<String>,
        generationState: MutableState<Int>,
        typeState: MutableState<String>,
        perRow: Int,
    ) {
        // These delegated vars read and write the passed MutableState objects directly, so a chip
        // click or a typed character updates the caller's state and recomposes whatever reads it.
        var query by queryState
        var generation by generationState
        var type by typeState

        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Column(modifier = Modifier.weight(1f)) {
                    // The title text depends on the "pokemonPack" flag in the state object; the
                    // rest of the layout is the same either way.
                    Text(
                        if (evFlag(state, "pokemonPack")) "Карта покемонов" else "Попытка шпиона",
                        color = CubeStyle.text,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // While `now` is false the hint is muted and says the options can only be
                    // viewed; this matches the grid, where clicks are turned off in that case.
                    Text(
                        if (now) {
                            "Выберите карточку. Верный ответ даёт победу шпионам, ошибка — мирным. Попытка одна на всех."
                        } else {
                            "Сейчас ознакомление: варианты только для просмотра, выбор откроется на этапе вопросов."
                        },
                        color = if (now) SRed else CubeStyle.muted,
                        fontSize = 10.sp,
                        lineHeight = 13.sp,
                    )
                }
                // Compares the filtered list with the full list. With 12 of 40 cards passing the
                // filters it reads "Показано 12 из 40".
                SPill("Показано ${shown.size} из ${cards.size}", SViolet)
            }

            // The search field and both chip rows are only drawn when `models` is true; otherwise
            // the grid shows `shown` with no visible filter controls.
            if (models) {
                val fieldShape = RoundedCornerShape(8.dp)
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .background(CubeStyle.pit, fieldShape)
                        .border(1.dp, CubeStyle.border, fieldShape),
                    textStyle = TextStyle(
                        color = CubeStyle.text,
                        fontSize = 11.sp,
                        // Minecraft-шрифт.
                        fontFamily = CubeFonts.minecraft,
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(SViolet),
                    decorationBox = { inner ->
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 8.dp)) {
                            // The placeholder is drawn inside the decoration box only while the
                            // query is empty; `inner()` is always called, so the editable text and
                            // cursor are still laid out.
                            if (query.isEmpty()) {
                                Text("Поиск по названию...", color = CubeStyle.muted, fontSize = 11.sp)
                            }
                            inner()
                        }
                    },
                )

                Row(
                    modifier = Modifier.fillMaxWidth().height(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Generation 0 means "all generations". It gets weight 2.2 so its longer label
                    // fits beside the nine numbered chips, which each have weight 1.
                    GuessChip(
                        "Все поколения",
                        generation == 0,
                        SViolet,
                        Modifier.weight(2.2f),
                        onClick = { generation = 0 },
                    )
                    (1..9).forEach { g ->
                        GuessChip(
                            g.toString(),
                            generation == g,
                            SViolet,
                            Modifier.weight(1f),
                            onClick = { generation = g },
                        )
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth().height(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each type chip has an empty label and receives the type id as an extra
                    // argument; a chip shows as selected when its id equals the current type
                    // value.
                    GuessTypes.forEach { id ->
                        GuessChip("", type == id, SViolet, Modifier.weight(1f), id) { typeToggled(typeState, id) }
                    }
                }
            }

            // Takes all vertical space left over after the header, the filters and the button row.
            NativeRegion("spyguess", Modifier.weight(1f).fillMaxWidth()) {
                resultList(shown, perRow, models, now)
            }

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Closing clears the selection as well as both open flags, so the next time the
                // dialog opens it starts with no card chosen.
                SButton("Закрыть", Modifier.weight(1f), primary = false, height = 38.dp, onClick = {
                    guessOpen = false
                    guessCard = ""; modalOpen = false
                })
                // The button is enabled only when guessing is allowed and a card is chosen; its
                // label and subtitle change the same way. On confirm it sends a "spy.guess" event
                // whose payload carries the chosen card under "card", then resets the same three
                // fields as the close button.
                StaffHoldButton(
                    if (guessCard.isBlank()) "Выберите карточку" else "Подтвердить: $guessCard",
                    SRed,
                    Modifier.weight(2f),
                    enabled = now && guessCard.isNotBlank(),
                    height = 46.dp,
                    caption = if (guessCard.isBlank()) "сначала выберите" else "удерживайте, попытка одна",
                    onConfirm = {
                        EventClient.send("spy.guess") {
                            addProperty("card", guessCard)
                        }
                        guessOpen = false
                        guessCard = ""; modalOpen = false
                    }
                )
            }
        }
    }

    /*
     * Declares a screen that adds no members and inherits all behaviour from PlusScreenBase.
     */


    /*
     * Renders the staff control section for a spy game inside a column. It shows the player count
     * against the state's "max" field and whether applications are open, then offers buttons that send
     * "spy.h.*" commands through EventClient. The two flags, apps and running, decide which buttons
     * appear and which are enabled, so callers must pass them in line with state. Stop and full reset
     * use StaffHoldButton with a hold prompt rather than a plain tap.
     */
    companion object {
        @Composable
        private fun ColumnScope.controlPageContent(apps: Boolean, running: Boolean, state: JsonObject, players: List<JsonObject>) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // With 5 players and "max" of 12, this shows "5/12".
                EvFact("Игроков", "${players.size}/${evInt(state, "max")}", SBlue, Modifier.weight(1f))
                EvFact("Заявки", if (apps) "открыты" else "закрыты", if (apps) SGreen else CubeStyle.muted, Modifier.weight(1f))
            }
            // The toggle is disabled while a game runs, so applications change only between games;
            // both directions send the same command.
            SButton(if (apps) "Закрыть заявки" else "Открыть заявки", Modifier.fillMaxWidth(), if (apps) "close" else "check", !apps, enabled = !running, height = 40.dp, accent = SGreen) { EventClient.send("spy.h.apps") }
            // Start and stop are exclusive on running: when it is false, only the start button and
            // the note below it appear.
            if (!running) SButton("Запустить игру", Modifier.fillMaxWidth(), "check", height = 44.dp, accent = SGreen) { EventClient.send("spy.h.start") }
            else StaffHoldButton("Остановить игру", CubeStyle.danger, Modifier.fillMaxWidth(), height = 46.dp, caption = "удерживайте") { EventClient.send("spy.h.stop") }
            if (!running) Text("Закроет заявки, раздаст карточки и выберет шпионов случайно.", color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
            val answer = evObj(state, "answer")
            // The answer line appears only when the state's "answer" object has a "name" key.
            if (answer.has("name")) Text("Правильный ответ: ${evStr(answer, "name")}", color = SGold, fontSize = 13.sp, fontWeight = FontWeight.Bold, lineHeight = 16.sp)
            // The weighted spacer pushes the reset button to the bottom, which needs ColumnScope
            // and is why the function extends it.
            Spacer(Modifier.weight(1f))
            StaffHoldButton("Аварийный полный сброс", CubeStyle.danger, Modifier.fillMaxWidth(), height = 46.dp, caption = "удерживайте, удалит игру и заявки") { EventClient.send("spy.h.reset") }
        }

        // Picks a pack only while no game is running and only if it differs from the current one.
        private fun selectPack(running: Boolean, state: JsonObject, id: String) {
            // The chosen pack is sent as the "id" property of the command payload.
            if (!running && id != evStr(state, "pack")) EventClient.send("spy.h.pack") { addProperty("id", id) }
        }
    }

    /*
     * Renders the host's control card for the current game phase. It reads values from a JSON state
     * object and shows a status line plus buttons, each of which sends one fixed command string
     * through EventClient. Which controls appear depends only on the phase string and a few state
     * fields.
     */
    @Composable
    private fun ColumnScope.controlPageEvCardContent(phase: String, state: JsonObject) {
        when (phase) {
            "INTRODUCTION" -> {
                Text("Игроки изучают карточки. Когда все готовы, начните вопросы.",
                    color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
                SButton("Начать вопросы", Modifier.fillMaxWidth(),
                    "check", height = 40.dp, accent = SGreen,
                    onClick = { EventClient.send("spy.h.begin") })
            }
            "QUESTIONING" -> {
                val a = evStr(state, "asker"); val t = evStr(state, "target")
                // A blank target shows only the asker. For example, asker "A" with an empty target
                // gives "Вопрос: A", and with target "B" it gives "Вопрос: A → B".
                Text("Вопрос: $a" + if (t.isBlank()) "" else " → $t",
                    color = CubeStyle.text, fontSize = 11.sp, lineHeight = 14.sp)
                // Only one of the two turn buttons is shown, chosen by turnActive, while the
                // vote-start button below is shown in both cases.
                if (!evFlag(state, "turnActive")) {
                    SButton("Включить ход", Modifier.fillMaxWidth(),
                        "check", height = 38.dp, accent = SGreen,
                        onClick = { EventClient.send("spy.h.turn.enable") })
                } else {
                    SButton("Завершить ход", Modifier.fillMaxWidth(),
                        "arrow-right", height = 38.dp, accent = SGold,
                        onClick = { EventClient.send("spy.h.turn.done") })
                }
                SButton("Запустить голосование", Modifier.fillMaxWidth(),
                    "hand", height = 38.dp, accent = SRed,
                    onClick = { EventClient.send("spy.h.vote.start") })
            }
            "VOTING" -> {
                val count = evInt(state, "votesTotal")
                val skips = evWords(state, "skips")
                // With 3 votes and skips [x, y] this reads "Голосов: 3 · пропуск: x, y". With no
                // skips the suffix is left out.
                Text("Голосов: $count" + if (skips.isNotEmpty()) " · пропуск: ${skips.joinToString(", ")}" else "",
                    color = CubeStyle.text, fontSize = 11.sp, lineHeight = 14.sp)
                SButton("Завершить голосование", Modifier.fillMaxWidth(),
                    "check", height = 38.dp, accent = SGreen,
                    onClick = { EventClient.send("spy.h.vote.close") })
                // Cancelling needs a hold, and its command is sent only from onConfirm. Closing
                // the vote takes a single click.
                StaffHoldButton("Отменить голосование", CubeStyle.danger, Modifier.fillMaxWidth(),
                    height = 46.dp, caption = "удерживайте",
                    onConfirm = { EventClient.send("spy.h.vote.cancel") })
            }
            "FINISHED" -> {
                // No buttons are offered in this phase, so no command can be sent from it.
                Text("Игра завершена. Остановите её, чтобы начать новую.", color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp)
            }
            else -> { // fallback
                Text("Кнопки этапов появятся после запуска игры: ознакомление, вопросы, голосование.",
                    color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp)
            }
        }
    }

    /*
     * Renders a game setup screen: a segmented pack picker built from the state's "packs" rows, two
     * counter settings for player limit and spy count, and a lazy list of signed-up players. Private
     * helpers fill an outgoing JsonObject with a setting key and delta, or a player id and an on flag.
     */
    @Composable
    private fun ColumnScope.packsCard(state: JsonObject, running: Boolean) {
        val rows = buildList {
            for (r in evRows(state, "packs")) {
                // Each pack becomes a triple of id, label and 0; a pack named "Base" with count 12
                // shows as "Base (12)".
                add(Triple(evStr(r, "id"), "${evStr(r, "name")} (${evInt(r, "count")})", 0))
            }
        }
        val cur = evStr(state, "pack")
        Segmented(rows, cur, SViolet, Modifier.fillMaxWidth(),
            onSelect = { selectPack(running, state, it) })
        // Both counters are editable only while the game is not running.
        Setting("Лимит игроков", evInt(state, "max").toString(), "max", !running)
        Setting("Шпионов", evInt(state, "spyCount").toString(), "spies", !running)
    }

    @Composable
    private fun ColumnScope.playersList(players: List<JsonObject>, state: JsonObject) {
        if (players.isEmpty()) {
            // The empty LazyColumn below is still composed after this message.
            Text("Пока никто не записался.", color = CubeStyle.muted, fontSize = 11.sp)
        }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Player ids serve as list keys, so they must be unique or LazyColumn rejects the
            // list.
            items(players, key = { evStr(it, "id") }) { p -> HostRow(state, p) }
        }
    }

    // Настройка с полями-счётчиком: − [value] +. Пока игра запущена — заморожена.

    private fun settingSendDecrement(key: String, send: JsonObject) {
        // The delta is sent as the string "-1", not as a number.
        send.addProperty("key", key); send.addProperty("delta", "-1")
    }

    private fun settingSendIncrement(key: String, send: JsonObject) {
        send.addProperty("key", key); send.addProperty("delta", "1")
    }

    private fun hostRowSendId(id: String, send: JsonObject) {
        send.addProperty("id", id)
    }

    private fun hostRowSendIdOnly(id: String, send: JsonObject) {
        send.addProperty("id", id)
    }

    private fun hostRowToggleSend(id: String, alive: Boolean, send: JsonObject) {
        // The flag inverts the current state: an alive player gets "0", a dead one gets "1".
        send.addProperty("id", id); send.addProperty("on", if (alive) "0" else "1")
    }

    // Game page (the layout of SpyScreen.3.kt, the round card of SpyScreen.10.kt, the role card of
    // SpyScreen.12.kt): role or lobby card and the round card on the left, the players on the right.
    @Composable
    private fun GamePage(state: JsonObject) {
        val running = evFlag(state, "running")
        val me = evObj(state, "me")
        val players = evRows(state, "players")
        val voting = evStr(state, "phase") == "VOTING"
        val canVote = voting && evFlag(me, "in") && evFlag(me, "alive")
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.width(360.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                if (!running) {
                    EvCard(if (evFlag(me, "in")) "Вы записаны на игру" else "Заявка на игру", Modifier.fillMaxWidth().height(260.dp),
                        accent = if (evFlag(me, "in")) SGreen else null) { lobbyCardBody(me, state) }
                } else {
                    NativeRegion("spycard", Modifier.fillMaxWidth().height(260.dp)) {
                        RoleCard(Modifier.fillMaxSize(), evFlag(me, "in"), evFlag(me, "spy"), me, evFlag(me, "alive"))
                    }
                    EvCard("Этап", Modifier.fillMaxWidth().weight(1f)) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            EvFact("Круг", evInt(state, "round").toString(), SGold, Modifier.weight(1f))
                            EvFact("Живы", evInt(state, "alive").toString(), SGreen, Modifier.weight(1f))
                        }
                        val line = when (evStr(state, "phase")) {
                            "VOTING" -> "Голосование: проголосовало ${evInt(state, "votesTotal")} из ${evInt(state, "alive")}."
                            "QUESTIONING" ->
                                if (evStr(state, "asker") != "—") {
                                    "Вопрос: " + evStr(state, "asker") +
                                        (evStr(state, "target").takeIf { it.isNotBlank() }?.let { " → $it" } ?: "") +
                                        (if (evFlag(state, "turnActive")) "" else " (ход ещё не включён)")
                                } else "Очередь вопросов не активна."
                            "INTRODUCTION" -> "Ознакомление: изучите карточку. Ведущий начнёт вопросы."
                            "FINISHED" -> when (evStr(state, "winner")) {
                                "CIVILIANS" -> "Победили мирные"
                                "SPIES" -> "Победили шпионы"
                                else -> "Игра окончена"
                            } + (evStr(state, "card").takeIf { it.isNotBlank() }?.let { ". Карточка: $it" } ?: "")
                            else -> ""
                        }
                        Text(line, color = CubeStyle.text, fontSize = 12.sp, lineHeight = 16.sp)
                        if (evFlag(me, "mayGuess")) {
                            val label = if (evFlag(state, "pokemonPack")) "Карта покемонов" else "Угадать карточку"
                            SButton(label, Modifier.fillMaxWidth(), "search", height = 38.dp, accent = SRed) { guessOpen = true; guessCard = ""; modalOpen = true }
                        }
                        if (evFlag(me, "in")) {
                            StaffHoldButton("Выйти из игры", CubeStyle.danger, Modifier.fillMaxWidth(), height = 42.dp, caption = "удерживайте") { EventClient.send("spy.leave") }
                        }
                    }
                }
            }
            EvCard(if (voting) "Голосование за исключение" else "Игроки", Modifier.weight(1f).fillMaxHeight()) {
                gamePageBody(players, canVote, me, running, state)
            }
        }
    }

    private fun LazyListScope.gamePageLazyList(players: List<JsonObject>, me: JsonObject, running: Boolean, state: JsonObject, canVote: Boolean) {
        items(players.withIndex().toList(), key = { evStr(it.value, "id") }) { SpyPlayerRow(it.index, it.value, me, running, state, canVote) }
    }

    /** A blacked-out bar where the spy's card name would be. */
    @Composable
    private fun Redacted(width: Dp) {
        Box(Modifier.width(width).height(16.dp).background(Color.Black, RoundedCornerShape(2.dp)))
    }
  // Role card (SpyScreen.12.kt): onlooker, spy, or a player who sees the shared card.
  @Composable
  private fun RoleCard(modifier: Modifier, inGame: Boolean, spy: Boolean, me: JsonObject?, alive: Boolean) {
    EvCard("", modifier = modifier) {
      // The not-in-game check comes first, so a spectator whose data still has spy set gets the
      // onlooker text, not the spy card.
      when {
        !inGame -> Text("Можно наблюдать за публичными этапами.", color = CubeStyle.muted, fontSize = 12.sp)
        spy -> {
          Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Карточка:", color = CubeStyle.muted, fontSize = 11.sp)
            Redacted(150.dp)
            Stamp("СЕКРЕТНО", SRed)
          }
          Text("Общая карточка вам неизвестна. Узнайте её по ответам и не выдайте себя.",
               color = CubeStyle.muted, fontSize = 11.sp, lineHeight = 14.sp)
          val allies = evWords(me, "allies")
          // An empty ally list gives a fixed message instead of a bare "Союзники:" label.
          val allyStr = if (allies.isEmpty()) "Других шпионов нет." else "Союзники: ${allies.joinToString(", ")}"
          Text(allyStr, color = SRed, fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 15.sp)
        }
        else -> {
          Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
          ) {
            // With a blank species, no model is drawn and the text column takes the whole row.
            if (evStr(me, "species").isNotBlank()) {
              NativePokemon("spy-card", "cobblemon:" + evStr(me, "species"), 120.dp, "spycard", 28f)
            }
            Column(Modifier.weight(1f)) {
              Text(evStr(me, "card"),
                   color = SGold, fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 24.sp)
              Text("Не называйте её напрямую.", color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp)
              Spacer(Modifier.height(6.dp))
              Stamp("ТОЛЬКО ДЛЯ ВАС", SViolet)
            }
          }
        }
      }
      // This sits after the when, so the pill appears under either in-game layout and never for
      // onlookers.
      if (inGame && !alive) {
        SPill("ВЫ ВЫБЫЛИ", SRed)
      }
    }
  }
}
