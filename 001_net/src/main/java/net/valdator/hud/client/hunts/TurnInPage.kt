/*
 * Renders the page for choosing a Pokémon to turn in for the hunt task identified by nav.turnTier
 * and nav.turnIndex. It draws a summary column and a picker column only once
 * HuntsClientState.candidates holds data for that same task. The picker's tabs write nav.source,
 * which chooses between the party grid and the PC grid. In PC mode, the arrow buttons ask
 * HuntsClientState for the neighbouring box.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.*
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.expTypeColor
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.expedition.localSecond
import net.valdator.hud.client.ui.*
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

private val Good = Color(0xFF63E6BE)
private val Bad = Color(0xFFFF6B7A)

// ── Страница выбора покемона для сдачи ─────────────────────
@Composable
fun TurnInPage(nav: HuntsNav) {
    // Candidates left over from another task are treated as absent, so a stale list is never shown
    // under the wrong task.
    val data = HuntsClientState.candidates
        ?.takeIf { it.tier == nav.turnTier && it.index == nav.turnIndex }
    // Nothing below runs until matching candidates exist.
    if (data == null) { Waiting("Собираем ваших покемонов…"); return }

    val tier = nav.turnTier
    val accent = tierColor(tier)
    val all = data.party + data.pc
    // The selection is searched across both lists, so it survives switching tabs; it is null when
    // no entry carries nav.selected.
    val selected = all.firstOrNull { it.key == nav.selected }

    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top
    ) {
        // ── Левая колонка — кратко о задании ──
        HuntSummary(nav, data, accent, Modifier.width(290.dp))

        // ── Правая колонка — выбор источника и кандидатов ──
        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start
        ) {
            // Only entries marked ok are counted, so a party of 6 with 3 usable shows "3 из 6".
            val eligibleParty = data.party.count { it.ok }
            // Переключатель «Команда / ПК», + листание коробки для режима ПК
            Row(
                Modifier.fillMaxWidth().height(34.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                // An empty party gets a blank subtitle instead of "0 из 0".
                SourceTab(
                    "Команда", "users",
                    if (data.party.isEmpty()) "" else "$eligibleParty из ${data.party.size}",
                    nav.source == "party", accent, Modifier.weight(1f)
                ) { nav.source = "party" }
                // The box index is zero-based, so box 0 shows as 1, and zero boxes still reads as
                // 1.
                SourceTab(
                    "ПК", "archive", "бокс ${data.box + 1} / ${data.boxes.coerceAtLeast(1)}",
                    nav.source == "pc", accent, Modifier.weight(1f)
                ) { nav.source = "pc" }
                if (nav.source == "pc") {
                    ExpButton(
                        "◀", Modifier.width(44.dp), primary = false, enabled = data.box > 0, height = 34.dp
                    ) { HuntsClientState.requestCandidates(nav.turnTier, nav.turnIndex, data.box - 1) }
                    // The enabled bounds keep requests within 0 until boxes minus 1, so with 3
                    // boxes and box 2, ▶ is disabled.
                    ExpButton(
                        "▶", Modifier.width(44.dp), primary = false, enabled = data.box < data.boxes - 1,
                        height = 34.dp
                    ) { HuntsClientState.requestCandidates(nav.turnTier, nav.turnIndex, data.box + 1) }
                }
            }

            // Кандидаты — сетка
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Any source value other than "party" falls through to the PC grid.
                if (nav.source == "party") PartyGrid(nav, data) else PcGrid(nav, data)
            }

            // Нижняя полоса выбора
            SelectionBar(nav, data, selected, accent)
        }
    }
}

/** A source tab: an icon, a label and a badge in a card that is raised while selected. */
@Composable
private fun SourceTab(
    label: String,
    icon: String,
    badge: String,
    selected: Boolean,
    accent: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    ExpCard(
        modifier.fillMaxHeight(),
        tint = accent,
        raised = selected,
        notch = 9.dp,
        onClick = onClick,
    ) {
        sourceTabContent(icon, selected, accent, label, badge)
    }
}

/** The hunt summary panel, with the time left of the hunt's global board or solo tier. */
@Composable
private fun HuntSummary(
    nav: HuntsNav,
    data: Candidates,
    accent: Color,
    modifier: Modifier,
) {
    val hunt = data.hunt
    val tint = targetColor(hunt)
    // Reading localSecond through the delegate makes the composable recompose on each tick, so
    // remainingNow(now) is recomputed and the countdown advances.
    val now by localSecond.current
    val overview = HuntsClientState.overview
    // The value is null while no overview has been received, or when no solo tier has the id.
    val remaining = if (data.tier == "global") {
        overview?.global?.remainingNow(now)
    } else {
        overview?.tiers?.find { it.id == data.tier }?.remainingNow(now)
    }
    ExpPanel(modifier.fillMaxHeight(), accent = accent) {
        huntSummaryContent(tint, hunt, data, accent, remaining)
    }
}

/** A party card: tinted by its first type, edged in green when the candidate fits. */
@Composable
private fun PartyCard(c: Candidate, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val accent = expTypeColor(c.types.firstOrNull().orEmpty())
    val status = if (c.ok) Good else Bad
    ExpCard(
        modifier = modifier.fillMaxHeight(),
        accent = if (c.ok) Good else accent,
        selected = selected,
        radius = 13.dp,
        onClick = onClick,
    ) {
        partyCardContent(accent, c, status)
    }
}

/* ---------- Сетка карточек команды (по 3 в ряд) ---------- */
@Composable
private fun PartyGrid(nav: HuntsNav, data: Candidates) {
    // With an empty party the function shows a hint box and returns early, so no grid or spacers
    // are built.
    if (data.party.isEmpty()) {
        EmptyBox(
            "В команде нет покемонов",
            "Откройте вкладку «ПК» или поймайте нужного покемона"
        )
        return
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // chunked(3) turns 7 candidates into rows of 3, 3 and 1. Every row has weight(1f), so all
        // rows share the column height equally.
        data.party.chunked(3).forEach { row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Clicking a card sets `nav.selected` to its key. The grid then marks every card
                // whose key matches as selected.
                row.forEach { c ->
                    PartyCard(
                        c = c,
                        selected = nav.selected == c.key,
                        modifier = Modifier.weight(1f),
                        onClick = { nav.selected = c.key },
                    )
                }
                // Дополняем недостающие слоты в ряду пустышками для выравнивания.
                repeat(3 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

/*
 * Lays out PC storage candidates as a fixed grid of clickable tiles, one per slot index. Each tile
 * is tinted by the candidate's status or its type. Selection lives in the shared
 * HuntsNav.selected. Clicking a tile writes that candidate's key there, and every tile compares
 * its key against it to decide whether it is drawn as selected.
 */
/** PC box laid out as 5 rows of 6 slots; empty slots render as faint placeholders. */
@Composable
private fun PcGrid(nav: HuntsNav, data: Candidates) {
    // If two candidates share a slot, associateBy keeps the last one. Slots outside 0 to 29 are
    // never looked up, so those candidates do not appear.
    val bySlot = data.pc.associateBy { it.slot }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (row in 0 until 5) {
            // Giving every row weight 1 splits the column's height evenly across the five rows.
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                for (col in 0 until 6) {
                    // Slots fill row by row, for example row 2, column 3 gives slot 2 * 6 + 3 =
                    // 15.
                    val slot = row * 6 + col
                    val c = bySlot[slot]
                    if (c == null) {
                        Box(
                            Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(10.dp))
                                .background(Color.White.copy(alpha = 0.03f))
                                .border(1.dp, CubeStyle.border.copy(alpha = 0.4f), RoundedCornerShape(10.dp)),
                        )
                    } else {
                        // Selection is matched by key, so a highlight follows the candidate rather
                        // than its position.
                        PcTile(c, nav.selected == c.key, Modifier.weight(1f),
                            onClick = { nav.selected = c.key })
                    }
                }
            }
        }
    }
}

/*
 * Private Compose building blocks for the hunts turn-in page: an empty-state panel, a selection
 * bar and the content of a source tab. The selection bar keeps a local busy flag that it shares
 * with its content. It clears that flag whenever HuntsClientState reports a new toast or turn-in
 * result.
 */
@Composable
private fun BoxScope.sourceTabContent(icon: String, selected: Boolean, accent: Color, label: String, badge: String) {
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        CubeIcon(icon, if (selected) accent else CubeStyle.muted, 14.dp)
        Spacer(Modifier.width(6.dp))
        Text(label, color = if (selected) CubeStyle.text else CubeStyle.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        // A blank badge, including whitespace only, shows no pill and no extra spacing.
        if (badge.isNotBlank()) {
            Spacer(Modifier.width(8.dp))
            Pill(badge, accent)
        }
    }
}

private fun rewardLabel(it: HuntReward): String = rewardName(it)

/**
 * Reading value inside composition subscribes the caller to later changes of this state.
 */
private fun nowValue(nowDelegate: State<Long>): Long = nowDelegate.value

/*
 * Lays out a hunt's summary card as one composable that reads a HuntTarget for the pokemon, its
 * shininess, rarity, types, requirements and rewards, and a Candidates value for the tier. The
 * layout is a full-size padded column drawn over a backdrop, and it hands each part to shared
 * helpers from the expedition and ui packages. Weighted spacers split the free height so the
 * header sits at the top and the rewards block sits at the bottom.
 */

// Content of the hunt summary panel: backdrop, header pill with the time left, the pokemon
// on its pedestal, its name and types, the requirement chips and the rewards.
@Composable
private fun BoxScope.huntSummaryContent(
    color: Color,
    hunt: HuntTarget,
    data: Candidates,
    accent: Color,
    remaining: Long?,
) {
    // The backdrop gets its highlighted form when the target is shiny or its rarity is anything
    // other than the exact string "common".
    TargetBackdrop(color, hunt.shiny || hunt.rarity != "common")
    Column(
        Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The "global" tier gets its own fixed label; any other tier builds its label from
            // tierTitle plus a suffix, and its icon always comes from tierIcon.
            Pill(
                if (data.tier == "global") "\u0413\u043b\u043e\u0431\u0430\u043b\u044c\u043d\u0430\u044f \u043e\u0445\u043e\u0442\u0430"
                else tierTitle(data.tier) + " \u043e\u0445\u043e\u0442\u0430", accent, icon = tierIcon(data.tier),
            )
            // The weighted spacer takes the leftover row width, so the clock and time sit against
            // the right edge.
            Spacer(Modifier.weight(1f))
            // When remaining is null, the clock icon and time are left out and the pill stands
            // alone.
            remaining?.let {
                CubeIcon("clock", CubeStyle.muted, 12.dp)
                Spacer(Modifier.width(4.dp))
                Text(fmtHms(it), color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The box is a fixed 176dp tall: the pedestal is pinned to its bottom centre, and the
        // pokemon is drawn over it in the middle.
        Box(Modifier.fillMaxWidth().height(176.dp), contentAlignment = Alignment.BottomCenter) {
            Pedestal(
                color, Modifier.width(190.dp).height(38.dp),
            )
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // A blank preview falls back to the species id, so some model is always requested.
                NativePokemon("turn-hunt", hunt.preview.ifBlank { hunt.species }, 164.dp, "", 30f)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Shiny targets get a sparkle icon, and their name is drawn in expGold instead of the
            // normal text colour.
            if (hunt.shiny) {
                CubeIcon("sparkles", expGold, 13.dp); Spacer(Modifier.width(4.dp))
            }
            Text(
                expPokemonName(hunt.species),
                color = if (hunt.shiny) expGold else CubeStyle.text,
                fontSize = 15.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(4.dp))
        TypePills(hunt.types)
        Spacer(Modifier.height(10.dp))
        SectionTitle("\u0427\u0442\u043e \u043d\u0443\u0436\u043d\u043e")
        Spacer(Modifier.height(6.dp))
        Column(
            Modifier.fillMaxWidth().plate()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            val chips = requirementChips(hunt)
            // An empty chip list shows a single fallback line instead of an empty plate.
            if (chips.isEmpty()) {
                Text("\u041b\u044e\u0431\u043e\u0439 \u043f\u043e\u043a\u0435\u043c\u043e\u043d \u044d\u0442\u043e\u0433\u043e \u0432\u0438\u0434\u0430", color = CubeStyle.textSoft, fontSize = 11.sp)
            }
            // Each chip is destructured into text, colour and icon, in that order.
            for ((text, chipColor, icon) in chips) {
                ReqLine(text, chipColor, icon)
            }
        }
        // This weighted spacer pushes the rewards section and the closing caption to the bottom of
        // the card.
        Spacer(Modifier.weight(1f))
        if (hunt.rewards.isNotEmpty()) {
            SectionTitle("\u041d\u0430\u0433\u0440\u0430\u0434\u0430")
            Spacer(Modifier.height(6.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // At most three reward icons are drawn, but the label beside them joins every
                // reward and is cut to two lines.
                RewardIcons(hunt.rewards, "turn-r", "", 28.dp, max = 3, dense = true)
                Text(
                    hunt.rewards.joinToString { rewardLabel(it) },
                    modifier = Modifier.weight(1f),
                    color = CubeStyle.textSoft,
                    fontSize = 9.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // This caption is shown for every hunt, even when the rewards list is empty.
        Text(
            "+ \u043e\u0447\u043a\u0438 \u043e\u0445\u043e\u0442\u044b \u0438 XP \u0431\u043e\u0435\u0432\u043e\u0433\u043e \u043f\u0440\u043e\u043f\u0443\u0441\u043a\u0430",
            color = CubeStyle.muted,
            fontSize = CubeType.caption,
            textAlign = TextAlign.Center,
        )
    }
}

/*
 * Draws one hunt party card inside the caller's BoxScope: a backdrop underneath, then a column
 * holding a preview-and-details row, optional IV pips and a status strip. Every element reads from
 * a single Candidate. Its ok flag fades the backdrop and preview, and it picks the strip's icon
 * and message. The caller's status color tints the strip, and the base color is shared by the
 * backdrop and pedestal so they match.
 */

// Content of a hunt party card: a backdrop, the Pokémon preview on a pedestal, and the candidate's details.
@Composable
private fun BoxScope.partyCardContent(base: Color, candidate: Candidate, status: Color) {
    // Box stacks children in call order, so the backdrop is emitted first to sit under the column.
    // A failing candidate fades it to 0.55.
    TargetBackdrop(base, candidate.shiny, alpha = if (candidate.ok) 1f else 0.55f)

    // Inside the 8.dp padding, the detail row has weight(1f), so it gets whatever height the IV
    // pips, the 4.dp spacer and the 20.dp strip leave over.
    Column(
        modifier = Modifier.fillMaxSize().padding(8.dp),
    ) {
        // ── Left panel: pokémon on pedestal ─────────────────────────────────
        // ── Right panel: identity and details ───────────────────────────────
        Row(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The preview column has a fixed 78.dp width. BottomCenter pins the 18.dp pedestal to
            // the bottom while the preview box fills the whole area.
            Box(
                modifier = Modifier.width(78.dp).fillMaxHeight(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // Emitted before the preview so the sprite is drawn over the pedestal.
                Pedestal(base, modifier = Modifier.width(78.dp).height(18.dp))
                // A failing candidate is dimmed to 0.75, which is milder than the backdrop's 0.55.
                Box(
                    modifier = Modifier.fillMaxSize().alpha(if (candidate.ok) 1f else 0.75f),
                    contentAlignment = Alignment.Center,
                ) {
                    // The key is built from the slot, so each slot gets its own id. A blank
                    // preview falls back to the species value.
                    NativePokemon(
                        "party-${candidate.slot}",
                        candidate.preview.ifBlank { candidate.species },
                        72.dp,
                        "",
                        28f,
                    )
                }
            }
            // weight(1f) gives the details the row width left after the 78.dp preview and the 6.dp
            // gap.
            Column(
                modifier = Modifier.weight(1f).plate().padding(horizontal = 6.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The sparkle icon and its 3.dp gap appear only for shiny candidates, which
                    // pushes the name right.
                    if (candidate.shiny) {
                        CubeIcon("sparkles", expGold, 11.dp)
                        Spacer(Modifier.width(3.dp))
                    }
                    // A blank nickname falls back to expPokemonName of the species. Long names are
                    // cut to one line with an ellipsis.
                    Text(
                        candidate.nickname.ifBlank { expPokemonName(candidate.species) },
                        color = CubeStyle.text,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Text("Ур. ${candidate.level}", color = expGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                TypeIcons(candidate.types)
                Text(
                    natureName(candidate.nature),
                    color = Color(0xFF8BE98B),
                    fontSize = 9.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The line is emitted only when the gender is set and genderName maps it to
                // non-blank text, so an unmapped value leaves no empty row.
                if (candidate.gender.isNotBlank() && genderName(candidate.gender).isNotBlank()) {
                    Text(genderName(candidate.gender), color = genderColor(candidate.gender), fontSize = 9.sp, maxLines = 1)
                }
            }
        }

        // ── Bottom: IV pips ─────────────────────────────────────────────────
        if (candidate.ivs.isNotEmpty()) {
            // With no IVs the pips are skipped, and the weighted detail row takes their height.
            IvPips(candidate.ivs, modifier = Modifier.fillMaxWidth())
        }

        // ── Status strip ────────────────────────────────────────────────────
        Spacer(Modifier.height(4.dp))
        // The background uses the status color at 0.16 alpha, while the icon and text use it at
        // full strength.
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(20.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(status.copy(alpha = 0.16f))
                .padding(horizontal = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CubeIcon(if (candidate.ok) "check" else "close", status, 11.dp)
            Spacer(Modifier.width(5.dp))
            // A passing candidate shows a fixed label. Otherwise only the first reason is shown,
            // and an empty reasons list leaves just the icon.
            Text(
                if (candidate.ok) "Подходит" else candidate.reasons.firstOrNull() ?: "",
                color = status,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/*
 * Draws one PC storage tile for a hunt turn-in candidate as an ExpCard holding four stacked
 * layers: a backdrop for the species, the Pokémon preview, its level and a pass/fail glyph. The
 * candidate's ok flag dims the backdrop and preview and picks the glyph, so it alone sets how a
 * tile reads.
 */
// ---- PC / storage -------------------------------------------------------------------

@Composable
private fun PcTile(
    c: Candidate,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    val base = targetBase(c.species)
    ExpCard(modifier, selected = selected, onClick = onClick) {
        // Drawn first so later boxes paint over it, at 0.9 alpha when qualified and 0.4 when not.
        TargetBackdrop(base, c.shiny, alpha = if (c.ok) 0.9f else 0.4f)
        // Unqualified ones stay visible but faint.
        Box(Modifier.fillMaxSize().alpha(if (c.ok) 1f else 0.7f), Alignment.Center) {
            // A blank or whitespace-only preview falls back to the species name.
            NativePokemon("pc-${c.slot}", c.preview.ifBlank { c.species }, 54.dp, "", 28f)
        }
        // Level, tiny, in the bottom-left corner.
        Box(Modifier.fillMaxSize().padding(4.dp), Alignment.BottomStart) {
            Text("${c.level}", color = expGold, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        }
        // Qualified or not, in one glyph.
        Box(Modifier.fillMaxSize().padding(4.dp), Alignment.TopEnd) {
            CubeIcon(if (c.ok) "check" else "close", if (c.ok) Good else Bad, 10.dp)
        }
    }
}

/*
 * Builds pieces of the hunt turn-in screen: a centered placeholder panel for empty states, and the
 * path from a chosen candidate to a server request. onSelectionConfirm either submits at once or
 * shows a confirmation dialog whose done callback submits. Submitting sets the shared busy flag
 * before sending the request.
 */

@Composable 
private fun EmptyBox(title: String, text: String) = ExpPanel { 
    GridPattern(CubeStyle.muted)
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { 
        PokeballMark(44.dp, alpha = 0.8f)
        Spacer(Modifier.height(10.dp))
        Text(title, color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Text(text, color = CubeStyle.muted, fontSize = 10.sp) 
    } 
}

private fun submitTurnIn(data: Candidates, selected: Candidate, busy: MutableState<Boolean>) { 
    // The flag is set before the request goes out, and nothing in this code clears it.
    busy.value = true
    HuntsClientState.request("turnin", "tier" to data.tier, "index" to data.index, "source" to selected.source, "slot" to selected.slot, "box" to selected.box, "uuid" to selected.uuid) 
}

// When the pokemon is taken away, the player has to confirm the turn-in first.
private fun onSelectionConfirm(data: Candidates, nav: HuntsNav, selected: Candidate, busy: MutableState<Boolean>) { 
    // Wrapping the submit in a lambda lets the same action run right away or later as the dialog's
    // onDone callback.
    val confirm = { submitTurnIn(data, selected, busy) }
    if (data.take) {
        // A blank or empty nickname falls back to the species display name from expPokemonName.
        val name = selected.nickname.ifBlank { expPokemonName(selected.species) }
        nav.show { HuntsConfirm(nav, "Сдать $name?", listOf("Покемон будет забран и вернуть его не получится.", "Вы получите награду и очки охоты."), "Сдать", onConfirm = confirm) }
    } else {
        confirm()
    }
}

/**
 * Draws a fixed 70 dp bar that is either a short hint (no selection) or the selected candidate's
 * summary plus the submit button; data supplies the take flag and is passed on when submitting.
 */
@Composable
private fun SelectionBar(nav: HuntsNav, data: Candidates, selected: Candidate?, accent: Color) {
    // busy lives only in this bar and is set by onSelectionConfirm; while it is true the button
    // shows the in-progress label and stays disabled, so a second click cannot start another
    // submission.
    val busy = remember { mutableStateOf(false) }
    // These ids are the effect keys: any change, including to or from null, re-runs the reset
    // below.
    val toastId = HuntsClientState.toast?.id
    val doneId = HuntsClientState.turnedIn?.id
    // A new toast or turn-in result ends the pending request.
    LaunchedEffect(toastId, doneId) { busy.value = false }

    ExpPanel(Modifier.fillMaxWidth().height(70.dp), accent = accent) {
        // With nothing selected, the bar shows only an icon and a two-line hint telling the player
        // to pick a Pokémon, where a green mark means it fits the goal.
        if (selected == null) {
            // Slim hint bar when no Pokémon has been selected yet.
            Row(
                Modifier
                    .fillMaxSize()
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CubeIcon("target", CubeStyle.muted, 22.dp)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text("Выберите покемона", color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("Зелёная отметка значит, что покемон подходит под цель", color = CubeStyle.muted, fontSize = 10.sp)
                }
            }
        } else {
            Row(
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                        if (selected.shiny) {
                            CubeIcon("sparkles", expGold, 12.dp)
                            Spacer(Modifier.width(4.dp))
                        }
                        // A blank nickname falls back to the species display name, so the title is
                        // never empty; a long name is cut to one line with an ellipsis.
                        Text(
                            selected.nickname.ifBlank { selected.species.expPokemonName() },
                            color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.width(8.dp))
                        // Subtitle joins the level, the nature name and, only when present, the
                        // ability with its first letter raised; for level 25 and ability
                        // "levitate" it reads "Ур. 25 · <nature> · Levitate".
                        Text(
                            "Ур. ${selected.level} · ${natureName(selected.nature)}" +
                                (if (selected.ability.isNotBlank()) " · ${selected.ability.replaceFirstChar { it.uppercase() }}" else ""),
                            color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // For a passing candidate the message depends on data.take: when true, the
                    // Pokémon is kept on turn-in; when false, it is returned after the check.
                    if (selected.ok) {
                        androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                            CubeIcon("check", Good, 12.dp)
                            Spacer(Modifier.width(5.dp))
                            Text(
                                if (data.take) "Подходит. Покемон будет забран при сдаче." else "Подходит. Покемон вернётся к вам после проверки.",
                                color = Good, fontSize = 10.sp, maxLines = 1,
                            )
                        }
                    } else {
                        // At most two failure reasons are listed, each cut to one line, so the
                        // text fits inside the fixed 70 dp bar.
                        selected.reasons.take(2).forEach {
                            androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                                CubeIcon("close", Bad, 11.dp)
                                Spacer(Modifier.width(5.dp))
                                Text(it, color = Bad, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                    // IV mini pips inline below the labels
                    if (selected.ivs.isNotEmpty()) {
                        IvPips(selected.ivs, Modifier.width(190.dp))
                    }
                }

                // The button is enabled only when the candidate passes and no submission is
                // running; its label switches to the in-progress text while busy is true.
                ExpButton(
                    if (busy.value) "Сдаём…" else "Сдать покемона",
                    icon = "check",
                    enabled = selected.ok && !busy.value,
                    onClick = { onSelectionConfirm(data, nav, selected, busy) },
                    modifier = Modifier.width(210.dp),
                    height = 46.dp,
                )
            }
        }
    }
}
