/*
 * The home page of the expedition screen: a hero with the player and the last route, one card per
 * slot picked by its state, and the shortcut tiles, all wired to ExpNav. Until both home and
 * catalog have arrived it shows a loading block.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import net.valdator.hud.client.crates.rarityColor
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Canvas
import androidx.compose.material.Text
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.Brush
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.cos
import kotlin.math.sin
import androidx.compose.ui.draw.drawBehind
import net.valdator.hud.client.ui.CubeIcon
import androidx.compose.runtime.produceState
import kotlinx.coroutines.delay
import net.valdator.hud.client.hunts.Pedestal

@Composable
fun HomePage(nav: ExpNav) {
    val home = ExpeditionClientState.home
    val catalog = ExpeditionClientState.catalog
    // Both home and catalog are needed; if either is null, only the loading block is drawn and the
    // function returns early.
    if (home == null || catalog == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            LoadingBlock("Связываемся с экспедиционным штабом…")
        }
        return
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Hero(nav, home, catalog)
        Row(
            Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each slot card gets equal weight, so the row's width is split evenly and the card
            // count follows home.slots.
            home.slots.forEach { slot ->
                SlotCard(nav, slot, catalog, Modifier.weight(1f).fillMaxHeight())
            }
        }
        Row(
            Modifier.fillMaxWidth().height(64.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The badge is the encounter count, so this tile gets the green border and a "+n"
            // label whenever encounters is positive.
            Shortcut("Встречи", "${home.encounters} из ${home.encounterCapacity}", "fish", Color(0xFF5BA2FF), home.encounters, Modifier.weight(1f)) { nav.encounters() }
            Shortcut(
                "Контракты",
                if (home.contractsReady > 0) "Есть награды!" else "Задания дня",
                "scroll-vertical", expGold, home.contractsReady, Modifier.weight(1f),
            ) { nav.contracts() }
            // Badge 0 means these three tiles never show a count or the green border.
            Shortcut("Рейтинг", "Лучшие исследователи", "trophy", Color(0xFFFF9F43), 0, Modifier.weight(1f)) { nav.rankings() }
            Shortcut("Припасы", "Ягоды, лечение, карты", "potion", Color(0xFF63E6BE), 0, Modifier.weight(1f)) { nav.supplies() }
            Shortcut("Справка", "Как это работает", "book-open", Color(0xFFB07CFF), 0, Modifier.weight(1f)) { nav.help() }
        }
    }
}


/*
 * Renders pieces of the expedition home screen: a hero panel tinted by location category, and a helper that pre-fills the start wizard from the last expedition record. The hero
 * looks up its location through the catalog, using the active slot first and then the last record.
 * The repeat helper copies only values the catalog still offers.
 */
@Composable
private fun Hero(nav: ExpNav, home: ExpHome, catalog: ExpCatalog) {
    val p = home.player
    val last = home.last
    // The accent follows the active expedition's location when there is one, else the last record's.
    val run = home.slots.firstOrNull { it.active }
    val statLoc = catalog.locations.firstOrNull { it.id == (run?.location ?: last?.location) }
    // With no active slot, no last record, or an id missing from the catalog, the category
    // defaults to "overworld".
    val category = statLoc?.category ?: "overworld"
    val accent = categoryColor(category)
    ExpPanel(Modifier.fillMaxWidth().height(110.dp), accent, corner = 14.dp) {
        Hero(accent, p, last, home, category, nav, catalog)
    }
}

private fun startRepeat(nav: ExpNav, slot: Int, last: ExpLast, catalog: ExpCatalog) {
    // Returning before startWizard means an unknown location leaves the navigation state
    // untouched.
    val loc = catalog.locations.firstOrNull { it.id == last.location } ?: return
    nav.startWizard(slot)
    nav.wizard.location = loc
    nav.wizard.category = loc.category
    // If no catalog duration matches, the wizard keeps its default hours.
    if (catalog.durations.any { it.hours == last.hours }) nav.wizard.hours = last.hours
    // Supplies the catalog no longer lists are dropped; for example, a last record of A:3 and B:2
    // with only A in the catalog yields A:3.
    last.supplies.forEach { (id, n) ->
        if (catalog.supplies.any { it.item == id }) nav.wizard.supplies[id] = n
    }
    ExpeditionClientState.requestPokemon(loc.id)
    nav.step(1)
}


/*
 * Draws the expedition home screen's slot cards, choosing one card composable from each slot's
 * state string. SlotCard looks the slot's location up in the catalog to get a category and passes
 * click handlers that call the nav: an empty slot starts the wizard for its index, and any state
 * other than locked, empty or cooldown opens the slot. Locked and cooldown cards get no click
 * handler. The cooldown card reads the current second from LocalSecond, then shows the time left
 * as text inside a ring that fills as the rest runs out.
 */
/** One slot card, picked by the slot's state; empty slots start the wizard, deployed ones open the slot. */
@Composable
private fun SlotCard(nav: ExpNav, slot: ExpSlot, catalog: ExpCatalog, modifier: Modifier) {
    // Matches the slot's location id against the catalog; when nothing matches, the category falls
    // back to "overworld".
    val locName = catalog.locations.firstOrNull { it.id == slot.location }
    val cat = locName?.category ?: "overworld"
    // States are compared as exact strings, so any value not listed here, including an unexpected
    // one, falls through to PokemonSlot.
    when (slot.state) {
        "LOCKED" -> LockedSlot(slot, modifier)
        "EMPTY" -> EmptySlot(slot, modifier) { nav.startWizard(slot.index) }
        "COOLDOWN" -> CooldownSlot(slot, modifier)
        else -> PokemonSlot(slot, cat, modifier) { nav.openSlot(slot.index) }
    }
}


@Composable
private fun EmptySlot(slot: ExpSlot, modifier: Modifier, onClick: () -> Unit) {
    val frame = LocalFrame.current
    ExpCard(modifier, expAccent, onClick = onClick) { emptySlot(frame, slot) }
}

@Composable
private fun LockedSlot(slot: ExpSlot, modifier: Modifier) {
    ExpCard(modifier, CubeStyle.border, false) { lockedSlotContent(slot) }
}

@Composable
private fun CooldownSlot(slot: ExpSlot, modifier: Modifier) {
    val left = slot.remainingNow(LocalSecond.current.cooldownNow())
    ExpCard(modifier, Color(0xFF7C8AA0), false) {
        cooldownSlotLambda1(left, slot.cooldownTotal.coerceAtLeast(1L), slot, this)
    }
}

/** Time left on an active slot, ticking with the screen's second clock. */
@Composable
private fun Countdown(slot: ExpSlot, color: Color, size: Int) {
    val now = pokemonSlotLambda0(LocalSecond.current)
    Text(fmtHms(slot.remainingNow(now)), color = color, fontSize = size.sp, fontWeight = FontWeight.Bold)
}

/** The level inside the hero's experience ring. */
@Composable
private fun HeroRingContent(player: ExpPlayer) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("УР.", color = CubeStyle.muted, fontSize = 8.sp)
        Text("${player.level}", color = CubeStyle.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

/** Accent of a location category. */
fun categoryColor(category: String): Color = when (category) {
    "nether" -> Color(0xFFFF6B5B)
    "end" -> Color(0xFFB07CFF)
    "thematic" -> Color(0xFFFF9FD0)
    else -> Color(0xFF63E6BE)
}

@Composable fun LoadingBlock(text: String) {
    Column(Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        val frame = LocalFrame.current
        Canvas(Modifier.size(32.dp)) {
            // The tick is wrapped at 100 000 before the Float conversion so t stays small and
            // precise. Reading frame.value inside the draw block ties the drawing to the tick.
            val t = (frame.value % 100_000L) / 1000f
            for (i in 0 until 8) {
                // Eight dots sit at fixed 45° steps (0.785 rad). Each dot's phase grows at 4 rad
                // per unit of t, offset by its own angle.
                val a = t * 4f + i * 0.785f
                // b is the phase as a fraction of a turn (6.283 ≈ 2π), so it runs 0..1 and
                // repeats. At b=0 a dot has radius 5.5 and alpha 1.0, shrinking to 3.5 and 0.15 as
                // b nears 1.
                val b = (a / 6.283f % 1f)
                val alpha = 0.15f + 0.85f * (1f - b)
                val r = 3.5f + 2f * (1f - b)
                // Only size and alpha animate, and the 20 offset is in raw pixels, not dp.
                drawCircle(expAccent.copy(alpha = alpha), r, Offset(size.width/2 + cos(i*0.785f)*20f, size.height/2 + sin(i*0.785f)*20f))
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(text, color = CubeStyle.muted, fontSize = 11.sp)
    }
}

/*
 * Draws the player header of the expedition home screen. A gradient fills the box first, then one
 * row on top shows an experience ring, name, stat bar and result pills. When a previous route
 * exists, the row also shows a panel whose button repeats that route. That route is placed into
 * the first slot in state "EMPTY".
 */


/**
 * Must be called inside a Box, since it emits two full-size children that stack: the backdrop and
 * then the content row.
 */
@Composable
private fun BoxScope.Hero(accent: Color, player: ExpPlayer, last: ExpLast?, home: ExpHome, category: String, nav: ExpNav, catalog: ExpCatalog) {
    // Emitted before the Row, so it is drawn underneath all header content.
    Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(accent.copy(alpha = 0.16f), Color(0x070A10)))))
    Row(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        val accentColor = expAccent
        // The divisor is raised to at least 1 so a zero xpNext cannot divide by zero, and the
        // ratio is clamped for the ring. For example, xp 30 of 120 gives 0.25, and xp 150 with
        // xpNext 0 gives 150, clamped to 1.
        Ring(progress = (player.xp.toFloat() / player.xpNext.coerceAtLeast(1)).coerceIn(0f, 1f), color = accentColor, size = 76.dp, strokeWidth = 6.dp) { HeroRingContent(player) }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Text(player.name, color = CubeStyle.text, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Uses the same clamped ratio as the ring, while the label shows the raw unclamped
            // numbers.
            StatBar("Опыт", (player.xp.toFloat() / player.xpNext.coerceAtLeast(1)).coerceIn(0f,1f), "${player.xp} / ${player.xpNext}", expAccent, Modifier.width(300.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Pill(player.completed.toString(), Color(0xFF63E6BE), icon = "check")
                Pill(player.failed.toString(), CubeStyle.danger, icon = "skull")
                Pill(player.lootScore.toString(), expGold, icon = "star")
            }
        }
        // With no previous route, the row ends after the stats column.
        if (last != null) {
            // Null when no slot is "EMPTY", which disables the button and switches its label.
            val freeSlot = home.slots.firstOrNull { it.state == "EMPTY" }
            Row(
                Modifier.width(360.dp).fillMaxHeight().padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(84.dp), contentAlignment = Alignment.TopStart) {
                    IslandBackdrop(category, last.location, Modifier.fillMaxSize(), corner = 0.dp, scale = 1.15f, fill = true)
                }
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Прошлый маршрут", color = CubeStyle.muted, fontSize = 9.sp)
                    Text("${last.name} · ${last.hours} ч", color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Repeats the last route in the first free slot, if there is one.
                    val onClick = remember(freeSlot, nav, last, catalog) {
                        {
                            // The button is already disabled without a free slot, but freeSlot is
                            // nullable here, so the check is still required.
                            if (freeSlot != null) startRepeat(nav, freeSlot.index, last, catalog)
                        }
                    }
                    ExpButton(
                        text = if (freeSlot != null) "Повторить" else "Слоты заняты",
                        modifier = Modifier.fillMaxWidth(),
                        icon = "refresh",
                        enabled = freeSlot != null,
                        height = 32.dp,
                        onClick = onClick,
                    )
                }
            }
        }
    }
}

// Draws an empty slot's animated dashed border; the receiver holds the current frame time.
private fun State<Long>.emptySlotBorder(): DrawScope.() -> Unit = {
            // Dashed border that orbits slowly.
            val dash = 14f; val gap = 10f
            val phaseNow = (this@emptySlotBorder.value % 100_000L).toFloat() / 1000f
            drawRoundRect(
                color = expAccent.copy(alpha = 0.28f + 0.12f * sin(phaseNow * 2f)),
                topLeft = Offset(10f, 10f),
                size = Size(size.width - 20f, size.height - 20f),
                cornerRadius = CornerRadius(16f, 16f),
                style = Stroke(
                    width = 2f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, gap), -phaseNow * 18f)
                )
            )
        }

// Draws an empty slot's pulsing radial glow.
private fun emptySlotGlow(pulse: Float) : DrawScope.() -> Unit = {
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(expAccent.copy(alpha = 0.18f + 0.18f * pulse), Color.Transparent)
        ),
        radius = size.minDimension * 0.85f
    )
}

/*
 * Renders the card body for an unused expedition slot. A full-size canvas delegated to
 * emptySlotCanvas is drawn first. A centered column on top of it holds a circular plus badge whose
 * halo follows the frame state, a caption, the slot label and a status pill. Reading frame.value
 * during composition ties recomposition to every frame change.
 */


// Card content for an empty expedition slot: a pulsing plus icon, the slot number and a
// "free" pill.
@Composable
private fun BoxScope.emptySlot(frame: State<Long>, slot: ExpSlot) {
    Canvas(Modifier.fillMaxSize()) { frame.emptySlotBorder()(this) }
    Column(Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // The modulo keeps the value small before the float division; for example, frame 123456
        // gives 23456 / 1000 = 23.456.
        val p = ((frame.value % 100000L) / 1000f)
        // The sine is halved and shifted into the range 0..1; at p = 0 it gives 0.5, which
        // emptySlotPulseDraw then receives.
        val pulse = 0.5f + 0.5f * sin(p * 2.4f)  // 0..1
        // A corner radius of 33.dp is half the 66.dp size, so the border draws as a full circle.
        Box(Modifier.size(66.dp)
            .drawBehind { emptySlotGlow(pulse)(this) }
            .border(2.dp, expAccent.copy(alpha = 0.9f), RoundedCornerShape(33.dp)),
            contentAlignment = Alignment.Center) {
            CubeIcon("plus", expAccent, size = 30.dp)
        }
        Spacer(Modifier.height(14.dp))
        Text("Новая экспедиция", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center)
        Spacer(Modifier.height(4.dp))
        // The index is zero-based, so index 0 is shown as slot 1.
        Text("Слот ${slot.index + 1}", color = CubeStyle.muted, fontSize = 10.sp)
        Spacer(Modifier.height(10.dp))
        Pill("Свободен", Color(0xFF63E6BE))
    }
}

/*
 * Draws the locked face of an expedition slot card as a centered column inside the card's box, and
 * reads the current value of a Long state. The card builder is a BoxScope extension, so it can
 * only run inside a Box, whose bounds it fills.
 */


// Card content of a locked slot: lock icon, slot number and the level that unlocks it.
@Composable
private fun BoxScope.lockedSlotContent(slot: ExpSlot) {
        Column(
            Modifier.fillMaxSize().padding(12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Its corner radius of 29dp is half of the 58dp size, so the translucent white
            // backdrop behind the lock is a circle.
            Box(
                Modifier.size(58.dp).background(Color(0x33FFFFFF), RoundedCornerShape(29.dp)),
                contentAlignment = Alignment.Center,
            ) { CubeIcon("lock", CubeStyle.muted, 26.dp) }
            Spacer(Modifier.height(14.dp))
            // The index is shown one-based, so a slot with index 0 reads as slot 1.
            Text("Слот ${slot.index + 1}", color = CubeStyle.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            // Centered alignment keeps the text centered if it wraps on a narrow card.
            Text("Откроется на уровне ${slot.unlockLevel}", color = CubeStyle.muted, fontSize = 10.sp, textAlign = TextAlign.Center)
        }
}

/**
 * Reading the value during composition makes the caller recompose whenever the state changes.
 */
private fun State<Long>.cooldownNow() = value

/*
 * Composable helpers for an expedition card's slots. A resting slot shows a ring that fills as its
 * cooldown runs out, the slot number, and the time left formatted by fmtHms. A wrapper forwards a
 * slot and modifier to CooldownSlot. A Pokémon slot reads a time State and, when attacked or done,
 * draws a pulsing rounded outline in its accent colour.
 */


@Composable
private fun cooldownSlotLambda1(left: Long, total: Long, slot: ExpSlot, thisExpCard: BoxScope) {
    Column(
        modifier = Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Ring fills up as the cooldown runs out
        Ring(1f - left.toFloat() / total, Color(0xFF7C8AA0), 84.dp, 7.dp) { }
        Spacer(Modifier.height(14.dp))
        // index is zero-based, so one is added for display.
        Text(
            "Слот ${slot.index + 1} отдыхает",
            color = CubeStyle.text,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(6.dp))
        Text(
            fmtHms(left),
            color = Color(0xFFB8C4D8),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            "до новой экспедиции",
            color = CubeStyle.muted,
            fontSize = 9.sp
        )
    }
}

@Composable
private fun cooldownSlotLambda2(slot: ExpSlot, modifier: Modifier) {
    CooldownSlot(slot, modifier)
}

private fun pokemonSlotLambda0(now: State<Long>): Long {
    return now.value
}

/**
 * Draws only when attacked or done; otherwise nothing is painted behind the slot.
 */
private fun pokemonSlotLambda1(attacked: Boolean, done: Boolean, frame: State<Long>, accent: Color, drawBehind: DrawScope) {
    if (attacked || done) {
        // The pulse stays in 0 to 1 and beats faster when attacked (6 versus 2.6). For example,
        // frame 1250 while attacked gives sin(7.5) ≈ 0.938, so pulse ≈ 0.969.
        val pulse = 0.5f + 0.5f * sin((frame.value % 100_000L) / 1000f * (if (attacked) 6f else 2.6f))
        // With that pulse of about 0.969, alpha ≈ 0.353 and stroke width ≈ 9.85; the range is
        // alpha 0.14–0.36 and width 5–10.
        drawBehind.drawRoundRect(accent.copy(alpha = 0.14f + 0.22f * pulse), cornerRadius = CornerRadius(30f, 30f), style = Stroke(width = 5f + 5f * pulse))
    }
}

/*
 * Renders one expedition slot as a tappable card: an island backdrop, a dark gradient, status
 * pills, a rotating 3D Pokémon preview and an info column at the bottom. One status is worked out
 * from the slot's flags, and it picks a single accent colour that tints the pills, the pedestal
 * and the progress bar. A clock state that updates once per second drives the progress fraction
 * while the slot is active. An inactive slot shows a result message and its item count instead.
 */


@Composable
private fun PokemonSlot(
    slot: ExpSlot,
    category: String,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Ticks so that progress and countdown stay current
    val now by produceState(System.currentTimeMillis()) {
        // The loop never ends on its own; produceState cancels it when the card leaves
        // composition, and each write to value recomposes the card.
        while (true) {
            delay(1000)
            value = System.currentTimeMillis()
        }
    }
    val done = slot.state == "FINISHED"
    val failed = slot.state == "FAILED"
    val attacked = slot.state == "ATTACKED"
    val frame = LocalFrame.current
    // The branch order sets priority: attacked beats failed, and failed beats done, so a slot
    // flagged both failed and completed shows the danger colour.
    val accent = when {
        attacked -> Color(0xFFF87171)
        failed -> CubeStyle.danger
        done -> CubeStyle.success
        else -> CubeStyle.accent
    }

    ExpCard(modifier = modifier.drawBehind { pokemonSlotLambda1(attacked, done, frame, accent, this) }, onClick = onClick) {
        IslandBackdrop(
            category,
            slot.location,
            Modifier.fillMaxSize(),
            alpha = if (done) 0.30f else 0.05f,
            alignment = Alignment.TopCenter,
            padding = 6.dp,
        )

        // The top band is lightly darkened and clear from 0.38 down, then turns nearly opaque from
        // 0.55 to the bottom, so the text column stays readable over the island art.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.00f to Color(0x44070A10),
                        0.38f to Color(0x00070A10),
                        0.55f to Color(0xD9070A10),
                        1.00f to Color(0xF5070A10),
                    ),
                ),
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With fill = false a short location name keeps its own width, and the spacer's weight
            // pushes the status pill to the right edge.
            Pill(slot.locationName, accent, Modifier.weight(1f, fill = false), icon = "map-pin", center = true)
            Spacer(Modifier.weight(1f))
            Pill(
                when {
                    attacked -> "АТАКА!"
                    failed -> "Провал"
                    done -> "Готово!"
                    else -> "В пути"
                },
                accent,
                center = true,
            )
        }

        if (!hasIsland(slot.location)) {
            // A pedestal is drawn only when the location has no island art, placed 144dp down so
            // it sits under the model.
            Pedestal(accent, Modifier.align(Alignment.TopCenter).padding(top = 144.dp).size(150.dp, 34.dp))
        }

        Box(modifier = Modifier.align(Alignment.TopCenter).padding(top = 40.dp)) {
            NativePokemon(
                "slot-${slot.index}",
                slot.preview.ifBlank { slot.species },
                132.dp,
                yaw = 22f,
                grayscale = done || failed,
            )
        }

        // Content area
        Column(
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(expPokemonName(slot.species), color = rarityColor(slot.rarity), fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("Ур. ${slot.level} · ${slot.rarityLabel}", color = CubeStyle.textSoft, fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)

            if (slot.active) {
                val progress = slot.progressNow(now)
                // The percentage is truncated, not rounded: a progress of 0.996 shows "99%".
                StatBar("Прогресс", progress, "${(progress * 100).toInt()}%", accent)
                StatBar(
                    "Здоровье",
                    slot.hp.toFloat() / slot.maxHp.coerceAtLeast(1),
                    "${slot.hp}/${slot.maxHp}",
                    if (slot.hp * 3 < slot.maxHp) CubeStyle.danger else Color(0xFF63E6BE),
                    iconName = "heart",
                )
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    CubeIcon("clock", CubeStyle.muted, size = 11.dp)
                    Spacer(Modifier.width(4.dp))
                    Countdown(slot, CubeStyle.text, 12)
                    Spacer(Modifier.weight(1f))
                    Text("добыча: ${slot.lootCount}", color = expGold, fontSize = 9.sp)
                }
            } else {
                    Text(
                    text = if (failed) "Покемон не справился. Откройте отчёт." else "Покемон вернулся! Заберите добычу.",
                    color = if (failed) CubeStyle.danger else expGold,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Text("Предметов: ${slot.lootCount}", color = CubeStyle.muted, fontSize = 9.sp)
            }
        }
    }
}

/*
 * Draws one tappable shortcut tile for the expedition screen: a card holding a tinted icon square,
 * a title and hint stacked beside it, and an optional count bubble at the right edge. All colours
 * come from the one accent passed in, except the text colours, which come from CubeStyle and
 * expInk.
 */


/**
 * The caller's modifier goes straight to ExpCard, so the caller sets the tile's size and
 * placement, and ExpCard handles the tap through onClick.
 */
@Composable
private fun Shortcut(
    title: String,
    hint: String,
    icon: String,
    color: Color,
    badge: Int,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    ExpCard(modifier, onClick = onClick) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The accent is drawn at 16% alpha for the fill and 50% alpha for the border, both
            // with the same 10dp corners.
            Box(
                Modifier.size(36.dp).background(color.copy(0.16f), RoundedCornerShape(10.dp))
                    .border(1.dp, color.copy(0.5f), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) { CubeIcon(icon, color = color, size = 20.dp) }
            Spacer(Modifier.width(10.dp))
            // Weight 1f gives the text column all the width the icon and badge leave, which pushes
            // the badge to the right edge.
            Column(Modifier.weight(1f)) {
                // With one line and an ellipsis, a long title never makes the tile taller.
                Text(
                    title,
                    color = CubeStyle.text,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    hint,
                    color = CubeStyle.muted,
                    fontSize = 9.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Count bubble, only shown when there is something pending
            if (badge > 0) {
                // A corner radius of 11dp on a 22dp box is half its size, so the bubble is a full
                // circle.
                Box(
                    Modifier.size(22.dp).background(color, RoundedCornerShape(11.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(badge.toString(), color = expInk, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
