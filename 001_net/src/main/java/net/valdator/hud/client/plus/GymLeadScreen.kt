/*
 * Shared constants and readers for the challenge tracking screen: accent colours, a colour per
 * elemental type, and JSON readers that return "", 0, false or an empty list for a missing or
 * JSON-null key. leadName prefers a translation of "nameKey" and otherwise tidies the species, so
 * species "mr_mime" with no key becomes "Mr mime".
 *
 * Defines a screen that renders ScreenContent inside a Material theme whose default typography
 * uses the CubeFonts.minecraft font family.
 *
 * Draws the gym lead-pick screen from a JSON payload. A header shows the gym, the player's role
 * and a countdown to the start. The player's team sits in a native region on the left, with an
 * opponent card above an info panel on the right. Body reads every value from the payload on each
 * composition. The pick id and ready flag go to both the team grid and the panel.
 *
 * Draws one opponent's status card: it reads the hud, ready and picked flags from the opponent's
 * JSON, maps them to a label and accent colour, and shows a full-width, 150dp panel whose body is
 * filled by opponentCardContent.
 *
 * Draws one selectable Pokémon card for picking a team lead, reading species, name, level, types,
 * HP and moves from a JSON object. The first type sets the card's accent colour. The `on` flag
 * switches the background tint, the border width and colour, and shows a top-right pill. Tapping
 * works only when the Pokémon has not fainted and `locked` is false; it plays a select sound and
 * then calls `onPick`, so the caller keeps and changes the selection state.
 *
 * Renders a full-screen Compose overlay for the gym lead: a tinted gradient backdrop with ambient
 * particles, a fixed-size centered panel, and a toast layer. The panel reads the "gym.lead" entry
 * from GymClient.data and shows a waiting message until that entry exists, then passes it to Body.
 *
 * Writes gym request fields into a caller-supplied JsonObject: always the id, and in one variant
 * also the chosen mon.
 *
 * Draws the expanded side panel of a gym lead-pick screen that builds on PlusScreenBase. It shows
 * a bold heading, a scrollable block of instructions, a status line for the currently stored pick
 * and a confirm button. The status line finds the picked entry by matching each item's "uuid"
 * against the screen's chosen property. The button sends a "gym.lead.ready" message through
 * GymClient that carries only the given id. It stays disabled while locked is true, or while the
 * list is non-empty and nothing in it matches the stored pick.
 *
 * Shows the team as a grid for picking the battle's lead. Clicking a card stores that mon's "uuid"
 * in chosen and sends a "gym.lead.pick" message with the screen id and that uuid. The card whose
 * uuid equals chosen is drawn as selected.
 */
package net.valdator.hud.client.plus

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.NativeRegion
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.localSecond
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

private val LeadGold = Color(4294951754L)
private val LeadGreen = Color(4283096704L)
private val LeadRed = Color(4293413735L)
private val LeadBlue = Color(4283344895L)

/**
 * Keys are lower-case type names, so any other spelling finds no entry.
 */
private val LeadTypeColors: Map<String, Long> = mapOf(
    "normal" to 4291413176L,
    "fire" to 4294933053L,
    "water" to 4283344895L,
    "grass" to 4284208747L,
    "electric" to 4294957130L,
    "ice" to 4287621631L,
    "fighting" to 4291974463L,
    "poison" to 4289752032L,
    "ground" to 4292124757L,
    "flying" to 4288526335L,
    "psychic" to 4294930357L,
    "bug" to 4289251643L,
    "rock" to 4290291307L,
    "ghost" to 4286344132L,
    "dragon" to 4284181503L,
    "dark" to 4287265394L,
    "steel" to 4288458941L,
    "fairy" to 4294942418L,
)

// -- reading JSON -------------------------------------------------------------

/** The translated name when the server sent a key for it, else the species with a capital letter. */
private fun leadName(mon: JsonObject): String =
    mon.str("nameKey").takeIf { it.isNotBlank() }?.let { gymTr(it) }
        ?: mon.str("species").replace('_', ' ').replaceFirstChar { it.uppercase() }

/**
 * The challenge tracking screen. The three optional constructor values (all null when omitted) name
 * the mode, gym and challenge it was opened for; what it shows comes from GymClient.data.
 */
class GymLeadScreen(
    initialMode: String? = null,
    gymId: String? = null,
    initialChallId: String? = null,
) : PlusScreenBase(1200f, 800f) {
    /**
     * Backed by Compose state, so writes to these properties recompose any composable that reads
     * them; both start as empty strings.
     */
    private var chosen: String by mutableStateOf("")
    private var chosenFor: String by mutableStateOf("")

    override fun onEscape(): Boolean = false

    @Composable
    override fun content() {
        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
            ScreenContent()
        }
    }

    /**
     * The lookup sits inside the returned lambda, so it runs again on each composition instead of
     * being fixed when content() is called.
     */
    @Composable
    private fun ScreenContent() {
        val data = GymClient.data["gym.lead"]

        // Backdrop: vertical gradient and ambient particles
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))))
        ) {
            AmbientParticles(LeadGold, 26)

            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The fixed 980×644 dp size keeps the panel the same whether the placeholder or
                // Body fills it, and children are spaced 10 dp apart.
                Column(
                    Modifier.width(980.dp).height(644.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Placeholder until the lead data has arrived
                    if (data == null) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("Готовим выбор покемона…", color = CubeStyle.muted, fontSize = 12.sp)
                        }
                    } else {
                        Body(data)
                    }
                }
            }
            // This is declared last inside the outer Box, so toasts draw above the panel and the
            // particles.
            PlusToastHost(GymClient.toast)
        }
    }

    @Composable
    private fun ColumnScope.Body(data: JsonObject) {
        val id = str(data, "id")
        // The saved pick is reset only when the payload id changes, so later payloads with the
        // same id leave the local selection alone.
        if (chosenFor != id) {
            chosenFor = id
            chosen = str(data, "pick")
        }
        val ready = flag(data, "ready")
        val isChallenger = str(data, "role") == "challenger"
        // A missing or non-object opponent becomes an empty object, so the card always receives a
        // JsonObject.
        val opponent = (data["opponent"] as? JsonObject) ?: JsonObject()
        val team = rows(data, "team")

        // deadline live-tick
        val now = localSecond.current.value
        // The ticking local second is read here so the countdown follows it. The later of it and
        // the wall clock is used, and the whole-second result never drops below zero. For example,
        // a deadline 90 500 ms away gives 90.
        val left = ((data.long("deadline") - maxOf(now, System.currentTimeMillis())) / 1000L).coerceAtLeast(0L)

        // ── COMPACT TOP: title + timer pill ──
        Row(
            Modifier.fillMaxWidth().height(48.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "ВЫБОР ПЕРВОГО ПОКЕМОНА", color = CubeStyle.text,
                    fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                )
                Text(
                    "${str(data, "gym")} · ${if (isChallenger) "вы бросаете вызов" else "вы защищаете гим"}",
                    color = CubeStyle.muted, fontSize = 9.sp, maxLines = 2,
                )
            }
            // A value of 90 shows as 1:30 and 65 as 1:05. The pill turns red from 10 seconds down,
            // and stays red at 0:00 once the deadline has passed.
            SPill(
                "ДО СТАРТА ${left / 60}:${(left % 60).toString().padStart(2, '0')}",
                if (left <= 10) LeadRed else LeadGold, icon = "clock",
            )
        }

        // ── MAIN 2-up ──
        Row(
            Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // LEFT — our team grid, drawn in a native region
            NativeRegion(
                regionId = "leadteam",
                modifier = Modifier.weight(1f).fillMaxHeight(),
            ) {
                // The screen and region receivers are passed explicitly because inside this lambda
                // they are only outer scopes.
                bodyContent(team, ready, id)
            }

            // RIGHT — opponent card + info panel
            Column(
                Modifier.width(300.dp).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The opponent's role is the inverse of ours, and any role other than "challenger"
                // counts as defending.
                OpponentCard(opponent, opponentIsChallenger = !isChallenger)

                // weight(1f) gives the panel whatever column height is left under the card.
                ExpPanel(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    accent = null,
                    padding = 14.dp,
                ) { expPanelContent(team, ready, id, isChallenger) }
            }
        }
    }

    @Composable
    private fun OpponentCard(opponent: JsonObject, opponentIsChallenger: Boolean) {
        val ready = opponent.flag("ready")
        val picked = opponent.flag("picked")
        // The branch order sets priority. The hud check comes first, so an opponent without HUD
        // gets the default-order label even if ready or picked is set. Ready outranks picked, and
        // muted is the fallback.
        val (label, color) = when {
            !opponent.flag("hud") -> "БЕЗ HUD, ПОРЯДОК ПО УМОЛЧАНИЮ" to LeadBlue
            ready -> "ГОТОВ" to LeadGreen
            picked -> "ВЫБРАЛ, НЕ ПОДТВЕРДИЛ" to LeadGold
            else -> "ВЫБИРАЕТ…" to CubeStyle.muted
        }
        ExpPanel(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp),
            accent = color,
            padding = 14.dp,
        ) {
            // The panel's receiver is passed as the BoxScope. Label, colour and ready go along so
            // the body matches the accent.
            opponentCardContent(opponentIsChallenger, opponent, label, color, ready)
        }
    }

    // ── Pokémon cards ──────────────────────────────────────────────────────────

    @Composable
    private fun MonCard(
        mon: JsonObject, id: String, on: Boolean, locked: Boolean,
        modifier: Modifier, onPick: () -> Unit,
    ) {
        val faint  = flag(mon, "fainted")
        val types  = words(mon, "types")
        // The accent comes from the first listed type only; an empty type list or a type missing
        // from `LeadTypeColors` falls back to `LeadBlue`.
        val accent = types.firstOrNull()
            ?.let { LeadTypeColors[it] }
            ?.let { Color(it) } ?: LeadBlue
        val shape = RoundedCornerShape(14.dp)
        // Clipping comes before `clickable`, so the press indication stays inside the rounded
        // shape. Padding comes after it, so the padded area also takes taps.
        Column(
            modifier = modifier
                .clip(shape)
                .background(if (on) accent.copy(alpha = 0.24f) else Color(0x33000000), shape)
                .border(if (on) 2.dp else 1.dp,
                    if (on) accent else CubeStyle.border, shape)
                .clickable(enabled = !faint && !locked) {
                    // The sound plays before `onPick`, so it is heard even if the callback
                    // rebuilds the screen.
                    UiSounds.play(UiSounds.Kind.SELECT)
                    onPick()
                }
                .padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Box(Modifier.fillMaxWidth().height(96.dp), contentAlignment = Alignment.Center) {
                NativePokemon(
                    id, "cobblemon:${str(mon, "species")}", 92.dp, "leadteam", fainted = faint,
                )
                if (on) Box(Modifier.align(Alignment.TopEnd)) { SPill("ПЕРВЫЙ", LeadGreen, icon = "check") }
                if (faint) Box(Modifier.align(Alignment.TopStart)) { SPill("НЕ МОЖЕТ БИТЬСЯ", LeadRed) }
            }
            Text(
                leadName(mon),
                color = if (faint) CubeStyle.muted else CubeStyle.text,
                fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2,
                textAlign = TextAlign.Center,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("ур. ${mon.int("level")}", color = accent, fontSize = 11.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1)
                types.forEach { ExpTypeIcon(it, 16.dp) }
            }
            // HP bar
            val hp = mon.int("hp")
            // `maxHp` is floored at 1 so `share` never divides by zero, and `coerceIn` turns an HP
            // value above the maximum into a full bar.
            val mx = mon.int("maxHp").coerceAtLeast(1)
            fun share(v: Int) = (v.toFloat() / mx).coerceIn(0f, 1f)
            // For example, 30 of 100 HP gives a share of 0.3, which is above 0.2 but not above
            // 0.5, so the bar is gold. A share of exactly 0.5 is also gold, and exactly 0.2 is
            // red.
            val c = if (share(hp) > 0.5f) LeadGreen else if (share(hp) > 0.2f) LeadGold else LeadRed
            Row(
                Modifier.fillMaxWidth().height(7.dp).clip(RoundedCornerShape(4.dp))
                    .background(Color(0x33FFFFFF))
            ) {
                // Compose weights must be positive, so each part is drawn only when its weight is
                // non-zero. At 0 HP only the spacer is drawn, and at full HP only the coloured
                // box.
                if (share(hp) > 0f) Box(Modifier.weight(share(hp)).fillMaxHeight().background(c))
                if (share(hp) < 1f) Spacer(Modifier.weight(1f - share(hp)))
            }
            Text("$hp / $mx HP", color = CubeStyle.muted, fontSize = 9.sp, maxLines = 1)
            // Short move list: the first four moves.
            val moves = rows(mon, "moves")
            // The move line shows the first four moves by name, joined with a middle dot. When the
            // Pokémon has no moves, no text is added at all.
            if (moves.isNotEmpty()) {
                Text(
                    moves.take(4).joinToString(" · ") { monKeyLabel(it) },
                    color = CubeStyle.muted, fontSize = 9.sp, textAlign = TextAlign.Center,
                    lineHeight = 11.sp,
                )
            }
        }
    }

    // Request body carrying the gym id and the chosen mon
    private fun bodyMonSend(id: String, send: JsonObject) {
        // Gson's addProperty overwrites any id already present in send.
        send.addProperty("id", id)
        send.addProperty("mon", chosen)
    }

    // Request body carrying only the gym id
    private fun bodyIdSend(id: String, send: JsonObject) {
        send.addProperty("id", id)
    }

    // Expanded panel: instructions, the lead chosen so far and the confirm button.
    @Composable
    private fun BoxScope.expPanelContent(
        items: List<JsonObject>,
        locked: Boolean,
        id: String,
        challenger: Boolean
    ) {
        // The outer column fills the panel's box so that the weighted block below can claim
        // whatever height the other rows leave over.
        Column(
            Modifier.fillMaxSize().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("\u041a\u0430\u043a \u044d\u0442\u043e \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442", color = CubeStyle.text, fontSize = 12.sp, fontWeight =
                FontWeight.Bold, lineHeight = 14.sp)
            // weight(1f) gives this block only the height left after the heading, status line and
            // 44 dp button. Long text then scrolls inside it instead of pushing the button out of
            // the panel.
            Column(
                Modifier.weight(1f).fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Only the non-challenger side sees this extra gold notice. The two muted
                // instructions after it appear for both sides.
                if (!challenger) {
                    Text("\u0412\u044b \u0437\u0430\u0449\u0438\u0449\u0430\u0435\u0442\u0435 \u0433\u0438\u043c: \u0432\u044b\u0431\u0438\u0440\u0430\u0439\u0442\u0435 \u0438\u0437 \u043e\u0434\u043e\u0431\u0440\u0435\u043d\u043d\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b \u0433\u0438\u043c\u0430, \u043f\u043e\u043a\u0435\u043c\u043e\u043d\u044b \u0432\u044b\u0439\u0434\u0443\u0442 \u043d\u0430 \u0431\u043e\u0439 \u043f\u043e\u043b\u043d\u043e\u0441\u0442\u044c\u044e \u0437\u0434\u043e\u0440\u043e\u0432\u044b\u043c\u0438."
                    , color = LeadGold, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        lineHeight = 13.sp)  }
                Text(
                    "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043f\u043e\u043a\u0435\u043c\u043e\u043d\u0430, \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0432\u044b\u0439\u0434\u0435\u0442 \u043d\u0430 \u043f\u043e\u043b\u0435 \u043f\u0435\u0440\u0432\u044b\u043c, \u0438 \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c\u00bb. \u0412\u044b\u0431\u043e\u0440 \u0441\u043e\u043f\u0435\u0440\u043d\u0438\u043a\u0430 \u0441\u043a\u0440\u044b\u0442 \u0434\u043e \u043d\u0430\u0447\u0430\u043b\u0430 \u0431\u043e\u044f.",
                    color = CubeStyle.muted,
                    fontSize = 10.sp,
                    lineHeight = 13.sp
                )
                Text(
                    "\u0411\u043e\u0439 \u043d\u0430\u0447\u043d\u0451\u0442\u0441\u044f, \u043a\u043e\u0433\u0434\u0430 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u044f\u0442 \u043e\u0431\u0430. \u0415\u0441\u043b\u0438 \u0432\u0440\u0435\u043c\u044f \u0432\u044b\u0439\u0434\u0435\u0442, \u043f\u0435\u0440\u0432\u044b\u043c \u0432\u044b\u0439\u0434\u0435\u0442 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u043f\u043e\u043a\u0435\u043c\u043e\u043d \u0438\u043b\u0438 \u043f\u0435\u0440\u0432\u044b\u0439 \u0438\u0437 \u0442\u0435\u0445, \u043a\u0442\u043e \u043c\u043e\u0436\u0435\u0442 \u0441\u0440\u0430\u0436\u0430\u0442\u044c\u0441\u044f.",
                    color = CubeStyle.muted,
                    fontSize = 10.sp,
                    lineHeight = 13.sp
                )
            }
            // Scans items in order and keeps the first whose "uuid" equals the screen's stored
            // pick, so duplicate uuids resolve to the earliest entry. The qualified reference
            // reads the screen property, which this local of the same name shadows from here on. A
            // null or unmatched pick yields null.
            val chosen = items.firstOrNull { str(it, "uuid") == this@GymLeadScreen.chosen }
            // Three outcomes: a match shows its leadName in green; no match with a non-empty list
            // shows the muted prompt; an empty list shows no status line at all.
            if (chosen != null) {
                Text(
                    "\u041f\u0435\u0440\u0432\u044b\u043c \u0432\u044b\u0439\u0434\u0435\u0442: " + leadName(chosen),
                    color = LeadGreen,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 13.sp
                )
            } else if (items.isNotEmpty()) {
                Text(
                    "\u0412\u044b \u0435\u0449\u0451 \u043d\u0435 \u0432\u044b\u0431\u0440\u0430\u043b\u0438 \u043f\u043e\u043a\u0435\u043c\u043e\u043d\u0430",
                    color = CubeStyle.muted,
                    fontSize = 11.sp
                )
            }
            // The label depends only on locked, not on whether a pick exists.
            val btn = if (locked) "\u0412\u044b\u0431\u043e\u0440 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0451\u043d, \u0436\u0434\u0451\u043c \u0441\u043e\u043f\u0435\u0440\u043d\u0438\u043a\u0430" else "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c \u0432\u044b\u0431\u043e\u0440"
            // Example: unlocked with three items and no match gives false && … = disabled.
            // Unlocked with zero items gives true, so a side with nothing to pick can still
            // confirm. remember(id) keeps the same click lambda across recompositions until id
            // changes, and the message payload holds only that id.
            SButton(
                label = btn,
                modifier = Modifier.fillMaxWidth(),
                icon = "check",
                danger = false,
                enabled = !locked && (chosen != null || items.isEmpty()),
                height = 44.dp,
                accent = LeadGreen,
                onClick = remember(id) {
                    { GymClient.send(
                        "gym.lead.ready"
                    ) { addProperty("id", id)
                        } } }
            )
        }
    }

    // Draws the team to pick a lead from: a hint when it is empty, otherwise the cards in rows of three.
    @Composable
    private fun BoxScope.bodyContent(team: List<JsonObject>, ready: Boolean, id: String) {
        if (team.isEmpty()) {
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Нет покемонов, которые могут выйти на бой", color = CubeStyle.text,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("Бой начнётся с порядком по умолчанию.", color = CubeStyle.muted, fontSize = 11.sp)
            }
        } else {
            Column(Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start) {
                // chunked(3) splits the team into rows of at most three, so five mons give rows of
                // 3 and 2. Every row has weight 1f, so all rows get the same height.
                team.chunked(3).forEachIndexed { r, row ->
                    Row(Modifier.fillMaxWidth().weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // r * 3 + c is the mon's index in the whole team, so row 1, column 1 gives
                        // the slot "lead-4".
                        row.forEachIndexed { c, mon ->
                            val slot = "lead-${r * 3 + c}"
                            // The handler is remembered with the screen, mon and id as keys, so it
                            // is rebuilt only when one of them changes.
                            val onPick = remember(this@GymLeadScreen, mon, id) {
                                {
                                    // chosen is set before the send because the message reads
                                    // chosen for its "uuid". Assigning it first makes the message
                                    // carry this mon's uuid.
                                    chosen = str(mon, "uuid")
                                    GymClient.send("gym.lead.pick") {
                                        addProperty("id", id)
                                        addProperty("uuid", chosen)
                                    }
                                }
                            }
                            MonCard(mon, slot, chosen == str(mon, "uuid"), ready,
                                Modifier.weight(1f).fillMaxHeight(), onPick)
                        }
                        // Each spacer takes the space of one missing card, so a row of two gets
                        // one spacer. This keeps its cards as wide as the cards in full rows.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }

    // Panel content of the opponent card: role caption, head, name and readiness pill.
    @Composable
    private fun BoxScope.opponentCardContent(
        opponentIsChallenger: Boolean,
        opponent: JsonObject,
        label: String,
        color: Color,
        ready: Boolean,
    ) {
        // Fills the enclosing box, inset 14dp, stacking children with 6dp gaps and centering each
        // horizontally.
        Column(Modifier.fillMaxSize().padding( 14.dp),
            verticalArrangement = Arrangement.spacedBy( 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // The caption depends only on opponentIsChallenger, so it describes the opponent's
            // role relative to the viewer.
            Text(if (opponentIsChallenger) "Бросает вызов" else "Защитник гима",
                color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
            // The same "name" field feeds both the head and the text below, so the two always show
            // one player.
            PlayerHead(str(opponent, "name"), 46.dp)
            Text(str(opponent, "name"), color = CubeStyle.text, fontSize = 13.sp , fontWeight = FontWeight.Bold,
                maxLines = 2)
            // Label text and colour come from the caller; the "check" icon appears only when ready
            // is true, otherwise the pill has no icon.
            SPill(label, color, icon = if (ready) "check" else null)
        }
    }

    // Translated label of a mon entry's key.
    private fun monKeyLabel(entry: JsonObject): CharSequence = gymTr(str(entry, "key"))

}
