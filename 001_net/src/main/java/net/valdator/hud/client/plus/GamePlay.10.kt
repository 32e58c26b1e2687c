/*
 * Parses pick-card minigame data from a hint's JSON and draws the matching Compose panels: card
 * picks, a quiz, a daily leaderboard and a region list. GamePlayPage chooses a panel from
 * hint.game. Every panel sends the player's choice back through one shared callback, which
 * acknowledges the pick, briefly tints finished cards and then calls refresh. The busy and
 * finished flags live in GamePlayPage and are passed down to the child pages. preferredRoute
 * returns no local route for the two minigame render types, so those stay on these native panels.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeIcon

// ── Pick-card minigame — battle/battle ─────────────────────────────────────

data class PickCard(
    val id: Int,
    val img: String?,
    val name: String,
    val isStone: Boolean = false,
    val badge: String? = null,
    val state: Int = 0, // 0=revealed, 1=picked, 2=disabled
)

/**
 * Parsed game state. When the id contains "legacy", the game is shown read-only: no card takes
 * clicks and the kelvede buttons are hidden.
 */
private data class PickGame(
    val id: String,
    val legacy: Boolean,
    val name: String,
    val sub: String,
    val cards: List<PickCard>,
    val reveal: Boolean = true,
)

/**
 * Missing keys get defaults: id 0, empty name and state 0. isStone is true only when a "stone" key
 * is present and holds true, and each text field takes the first key found in its list.
 */
private fun parsePickCard(c: JsonObject): PickCard = PickCard(
    c["id"]?.asInt ?: 0,
    hintStr(c, "img", "image", "sprite", "icon", "iconUrl", "image_url"),
    hintStr(c, "name", "label", "title") ?: "",
    c.has("stone") && c["stone"].asBoolean,
    hintStr(c, "badge", "kind"),
    c["state"]?.asInt ?: 0,
)

/**
 * Returns null only when there is no id, which lets PickPage's firstNotNullOfOrNull skip that
 * entry. The map keys under "cards" are ignored and cards are ordered by their numeric id, so the
 * on-screen index follows id order rather than JSON order. A value that is not an object becomes a
 * card with id 0 and an empty name.
 */
private fun parsePickGame(e: JsonObject): PickGame? {
    val id = hintStr(e, "id") ?: return null
    val legacy = id.contains("legacy")
    val cards = (hintObj(e, "cards") ?: JsonObject()).entrySet().map { (_, cv) ->
        parsePickCard(cv as? JsonObject ?: JsonObject())
    }.sortedBy { it.id }
    /**
     * Legacy games skip name and showRemaining and build their title from the card count instead.
     */
    if (legacy) return PickGame(id, true,
        "Säule ${cards.size}", "", cards)
    val name = hintStr(e, "name") ?: "?"
    /**
     * reveal defaults to true when showRemaining is absent.
     */
    val reveal = if (e.has("showRemaining")) e["showRemaining"].asBoolean else true
    return PickGame(id, false, name, "", cards, reveal)
}

/* ── battle/battle — shared Pokémon battle shell ────────────────────────── */

private val hpGreen = Color(0xFF16A34A)
private val hpOrange = Color(0xFFEA580C)

/** One pick card (revealed / picked / disabled). */
@Composable
private fun PickCardView(index: Int, card: PickCard, side: Float, finished: Boolean, modifier: Modifier = Modifier) {
    // Stone cards ignore img and build a preview path from their name, so two stones with the same
    // name show the same image.
    val preview = if (card.isStone) {
        "https://cdn.example/images/games/rock-paper-scissors/${card.name}-closed.webp"
    } else card.img
    // Tint over a finished card: green for stones, red otherwise
    val flagged = finished
    // The tint colour depends only on isStone, and the overlay is drawn only while the shared
    // finished flag is set.
    val color = if (card.isStone) hintGreen else hintRed
    // State 2 shows EmptyMarker in place of the card but keeps the caller's modifier. Other states
    // draw a card whose height is side / 0.74, so a side of 74 gives a height of 100.
    when {
        card.state == 2 -> EmptyMarker(side, modifier)
        else -> Box(
            modifier
                .width(Dp(side))
                .height(Dp(side / 0.74f))
                .clip(RoundedCornerShape(8.dp))
                .background(CubeStyle.field)
                .border(1.dp, CubeStyle.border, RoundedCornerShape(8.dp)),
        ) {
            // The tint box comes before the Column, so it sits under the sprite and the name.
            if (flagged) {
                Box(Modifier.fillMaxSize().background(color.copy(alpha = 0.20f)))
            }
            Column(Modifier.fillMaxSize().padding(3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // The key includes both slot index and card id, so each slot keeps its own
                    // sprite state. The sprite is 66% of the card width.
                    NativePokemon("pk-$index-${card.id}", preview, Dp(side * 0.66f), rotation = 28f)
                }
                // The font drops to 8sp on cards narrower than 80 (width in dp), so narrow rows
                // fit more of the name.
                Text(
                    card.name,
                    fontSize = (if (side < 80f) 8 else 9).sp,
                    fontWeight = FontWeight.Bold,
                    color = CubeStyle.text,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Only picked cards (state 1) get the corner check. Revealed cards show no mark.
            if (card.state == 1) Box(Modifier.align(Alignment.TopEnd).padding(4.dp)) {
                CubeIcon("check", hintGreen, 14.dp)
            }
        }
    }
}

@Composable
fun GamePlayPage(hint: Hint, awaiting: HintAwaiting?, refresh: () -> Unit) {
    // While busy is true, further picks are ignored until the refresh cycle below ends.
    var busy by remember { mutableStateOf(false) }
    // Shared with the child pages so every card gets the finished tint at the same moment after a
    // pick.
    var finished by remember { mutableStateOf(false) }
    // A single pick handler is used by every page. It launches its work on the Default dispatcher,
    // so the acknowledge call does not run inside composition.
    val go: (MinigameAction) -> Unit = {
        if (!busy) CoroutineScope(Dispatchers.Default).also { busy = true }.launch {
            acknowledgePick(awaiting, it)
            finished = true
            // The 700 ms pause keeps the finished tint visible before refresh reloads the hint and
            // both flags reset.
            delay(700)
            refresh(); busy = false; finished = false
        }
    }
    Column(Modifier.fillMaxSize()) {
        // Only the listed game names get a dedicated page, and any other value falls through to
        // WordlePage.
        when (hint.game) {
            "quiz", "wrath of xolon" -> QuizPage(hint, awaiting, busy) { go(it) }
            "miroir-aveugle", "peak", "kelvede" -> PickPage(hint, awaiting, busy, finished) { go(it) }
            else -> WordlePage(hint, awaiting, busy, finished) { go(it) }
        }
    }
}

/**
 * Maps a pick game id to its action, and PickPage uses only the first element. Every action
 * carries an integer cardId part defaulting to "1". "peak" also carries a zone part with four
 * fixed choices. Unknown ids get "select-card".
 */
private fun pickActions(game: String): List<MinigameAction> = when (game) {
    "miroir-aveugle" ->
        listOf(MinigameAction("pick-card", "Carte choisie", parts = listOf(IntP("cardId", "", "1"))))
    "peak" -> listOf(MinigameAction("place-card", "Carte placée", parts = listOf(
        IntP("cardId", "", "1"), TextP("zone", "", listOf("Arc-en-ciel", "Papillon", "Iris", "Chardon")))))
    "kelvede" -> listOf(MinigameAction("pick-flower", "Fleur choisie", parts = listOf(IntP("cardId", "", "1"))))
    else -> listOf(MinigameAction("select-card", "Carte validée", parts = listOf(IntP("cardId", "", "1"))))
}

@Composable
private fun ColumnScope.PickPage(hint: Hint, awaiting: HintAwaiting?, busy: Boolean, finished: Boolean, act: (MinigameAction) -> Unit) {
    // Takes the first custom entry that parses to a game and recomputes only when the hint
    // instance changes.
    val g = remember(hint) { hint.custom.entries.firstNotNullOfOrNull { parsePickGame(it.value) } }
    // Without a parsable game the generic preview is shown and nothing below runs.
    if (g == null) { HintPreviewPage(hint); return }
    val card = CubeStyle.panel
    Column(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CubeIcon("star", hintRed, 18.dp)
            Text(metaName(hint), fontSize = 11.sp, fontWeight = FontWeight.Bold, color = CubeStyle.text,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            Text("${g.name} · ${g.sub}", fontSize = 9.sp, color = CubeStyle.textDim, maxLines = 1)
        }
        // A fresh layout is made each composition and handed to GoMiniGame. The card area below is
        // then placed from this same object's align, offset and size.
        val layout = IslandLayout()
        BoxWithConstraints(card.forAwaiting(awaiting).fillMaxWidth().weight(1f)) {
            GoMiniGame(maxWidth, maxHeight, layout)
            // The empty check also keeps the per-card width division below from dividing by zero.
            if (g.cards.isEmpty()) {
                Text("Magie notre univers!", fontSize = 11.sp, color = Color(0xE6FFFFFF), fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).padding(20.dp))
            } else BoxWithConstraints(
                Modifier
                    .align(layout.align)
                    .offset(layout.offset.x, layout.offset.y)
                    .size(layout.size)
                    .fillMaxWidth()
                    .fillMaxHeight(),
            ) {
                val pad = 6.dp
                // The space left after one pad per card is split evenly. With maxWidth 300dp and 3
                // cards, (300 - 18) / 3 = 94dp per card, and the row height is 94 / 0.74 ≈ 127dp.
                val cw = (maxWidth - pad * g.cards.size) / g.cards.size
                Row(
                    Modifier.fillMaxWidth().height(cw / 0.74f).align(Alignment.Center),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(pad, Alignment.CenterHorizontally),
                ) {
                    g.cards.forEachIndexed { i, c ->
                        val onClick = if (awaiting == null || g.legacy || c.state == 2) null else ({ act(pickActions(g.id)[0].apply { injectInt("cardId", i) }) })
                        // The key is keyed by game id and index, so switching games does not reuse
                        // a card's remembered state.
                        key(g.id, i) {
                            PickCardView(i, c, cw.value, finished, onClick?.let { Modifier.clickable { it() } } ?: Modifier)
                        }
                    }
                }
            }
        }
        // The two kelvede buttons send the same "next-round" action and differ only in the single
        // bet value passed.
        if (g.id == "kelvede" && awaiting != null && !g.legacy) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 2.dp).height(64.dp)
                    .atLeastOnce(awaiting.recommendation),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedButton(
                    onClick = { act(MinigameAction("next-round", "Prochain · |", listOf(TextP("bet", "", listOf("|"))))) },
                    border = BorderStroke(1.4.dp, CubeStyle.border.copy(alpha = 0.9f)), shape = RoundedCornerShape(8.dp),
                ) { Text("Suivant · |", fontSize = 11.sp, fontWeight = FontWeight.Black, color = CubeStyle.text) }
                Button(
                    onClick = { act(MinigameAction("next-round", "Prochain · /", listOf(TextP("bet", "", listOf("/")))))  },
                    colors = ButtonDefaults.buttonColors(backgroundColor = hintBlue), shape = RoundedCornerShape(8.dp),
                ) { Text("Suivant · /", fontSize = 11.sp, fontWeight = FontWeight.Black, color = Color.White, maxLines = 1) }
            }
        }
    }
}

/* ── minigame/quiz — Wrath of Xolon quiz / reel ─────────────────────────── */

@Composable
private fun ColumnScope.QuizPage(hint: Hint, awaiting: HintAwaiting?, busy: Boolean, act: (MinigameAction) -> Unit) {
    // The question comes from the first option only. If it has no text, a default line is shown,
    // and if it has no answers array, the list is empty.
    val (text, answers) = remember(hint) {
        val q0 = hint.options.firstOrNull()
        // A string answer is taken as its text and anything else is serialised with gson, so a
        // string element keeps its bare text while numbers or objects keep their JSON form.
        val arr = (q0?.get("answers") as? JsonArray)?.map { if (it.isJsonPrimitive && it.asJsonPrimitive.isString) it.asString else gson.toJson(it) }.orEmpty()
        (hintStr(q0, "text") ?: "Le reel commence…") to arr
    }
    val quiz = "minigame/quiz"
    Column(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The row's callback turns the chosen type into a quiz game request carrying that type.
        ActionRow(hint, awaiting, quiz) { type -> gameRequest(quiz) { addProperty("type", type) } }
        Column(
            Modifier.forAwaiting(awaiting, quiz, false).fillMaxWidth().weight(1f)
                .clip(RoundedCornerShape(11.dp)).background(CubeStyle.panel).padding(9.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            Text(text, fontSize = 11.sp, color = CubeStyle.text, maxLines = 2, overflow = TextOverflow.Ellipsis)
            answers.forEachIndexed { i, a ->
                val hit = awaiting != null && awaiting.recommendation == a
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                        .background(if (hit) hintRed.copy(alpha = 0.3f) else Color.Black.copy(alpha = 0.18f))
                        .padding(horizontal = 9.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(22.dp).clip(RoundedCornerShape(6.dp)).background(Color.Black.copy(alpha = 0.13f)),
                        contentAlignment = Alignment.Center) {
                        // Labels count up from 'A', so index 2 shows C. There are only 26 letters,
                        // and later entries would get characters after 'Z'.
                        Text(('A' + i).toString(), fontSize = 10.sp, fontWeight = FontWeight.Black, color = CubeStyle.text)
                    }
                    Text(a, fontSize = 10.sp, color = CubeStyle.text, modifier = Modifier.weight(1f).padding(start = 8.dp),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (hit) CubeIcon("check", hintGreen, 13.dp)
                }
            }
            // The spacer is added only while awaiting, which pushes the footer hint to the bottom
            // of the panel.
            if (awaiting != null) Spacer(Modifier.weight(1f))
            Text("Suivant · Q / R", fontSize = 9.sp, fontWeight = FontWeight.Black, letterSpacing = 0.8.sp, color = CubeStyle.textDim)
        }
    }
}

/* ── map/daily — daily challenges ───────────────────────────────────────── */

@Composable
private fun ColumnScope.DailyPage(hint: Hint) {
    // Each array element is cast with a plain as, so the array must hold only objects. A missing
    // or non-array "runs" gives an empty list.
    val runs = remember(hint) {
        (hint.custom["runs"] as? JsonArray)?.map { it as JsonObject }.orEmpty()
    }
    Column(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The count subtitle stays blank when there are no runs.
        HeaderRow("star", hintRed, metaName(hint), if (runs.isEmpty()) "" else "${runs.size} classées", CubeStyle.textDim)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            if (runs.isEmpty()) Text("Pas encore la tête du classement — tente le défi !",
                fontSize = 11.sp, color = CubeStyle.textDim)
            else Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                runs.forEachIndexed { i, r ->
                    val name = hintStr(r, "username") ?: "—"
                    // The current player's row is matched by name ignoring case and gets a darker
                    // background.
                    val on = name.equals(hint.player, ignoreCase = true)
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                        .background(if (on) Color.Black.copy(alpha = 0.16f) else Color.Transparent)
                        .padding(horizontal = 9.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The rank is the array position plus one, so the order comes from the
                        // data as given.
                        Text("${i + 1}.", fontSize = 11.sp, fontWeight = FontWeight.Black, color = CubeStyle.textDim, modifier = Modifier.width(20.dp))
                        Text(name, fontSize = 11.sp, color = CubeStyle.text, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // A missing blocks value shows as 0.
                        Text("${hintStr(r, "blocks") ?: "0"} blocs", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = CubeStyle.textDim)
                    }
                }
            }
        }
    }
}

/* ── Island region popup ────────────────────────────────────────────────── */

private fun byRegion(hints: List<Hint>, r: String): List<Hint> = hints.filter { hintRegion(it.key) == r }

@Composable
fun GoRegionPage(hints: List<Hint>, region: String) {
    // Keeps only hints whose key maps to the requested region through hintRegion.
    val rh = byRegion(hints, region)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The plural "s" is left off only for exactly one hint, so 0 and 2 both read "actifs".
        HeaderRow(goRegionIcon(region), hintRed, goRegionTitle(region),
            "${rh.size} actif${if (rh.size == 1) "" else "s"}", CubeStyle.textDim)
        Column(Modifier.fillMaxWidth().heightIn(max = 220.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(9.dp)).background(Color.Black.copy(alpha = 0.16f))
                .padding(horizontal = 9.dp, vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Joueurs", fontSize = 11.sp, color = CubeStyle.text)
                Spacer(Modifier.weight(1f))
                // The four listed regions show a pile of 5 faces, and every other region shows 10.
                GoFacePile(if (region in listOf("shrine","well-of-the-sky","cauldrons-carry","spires")) 5 else 10)
            }
            rh.forEach { h ->
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(9.dp)).background(Color.Black.copy(alpha = 0.20f))
                    .padding(horizontal = 9.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(h.key, fontSize = 11.sp, color = CubeStyle.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.weight(1f))
                    // The shown number is derived from the key length and the priority, always
                    // from 1 to 16. For a 5-character NORMAL key, 5 × 37 + 7 = 192, 192 % 16 = 0,
                    // and 0 + 1 = 1.
                    Text("${((h.key.length * 37 + (if (h.priority == HintPriority.NORMAL) 7 else 23)) % 16 + 1)}",
                        fontSize = 10.sp, color = CubeStyle.textDim, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/* ── Drawer ─────────────────────────────────────────────────────────────── */

private fun preferredRoute(req: HintRenderRequest?, hint: Hint): LocalBijouRoute? {
    // Both minigame render types always return null, so they never get a local route.
    when (req?.type) {
        HintRenderType.GAME_PLAY, HintRenderType.CHOICE_AND_MINI_GAME -> return null
        else -> {}
    }
    // An explicit hudRoute wins. Otherwise, including when req is null, the hint's scope decides
    // between no route and selectLocalBijouRoute.
    return req?.hudRoute ?: if (shouldKeepNativeForScope(hint)) null else selectLocalBijouRoute(hint)
}
