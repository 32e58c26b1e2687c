/*
 * Draws expedition home-screen cards in Compose: a player hero card with a portrait ring, a gender
 * glyph, a kingdom and essence line, an experience bar and a level badge; a spinning dot loader; a
 * slot card; and a shortcut card. Hero, PokemonSlot and Shortcut each wrap their contents in
 * ExpCard, passing an accent colour and, where they set it, an active flag. LoadingBlock and
 * PokemonSlot take their animation tick from LocalFrame, and PokemonSlot also reads LocalSecond.
 * PokemonSlot works out its state flags and accent once and hands the same values to its draw
 * helper and its content helper, so the two always agree.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle
import kotlin.math.cos
import kotlin.math.sin
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow


// This file holds part of the expedition home screen: the hero card, the loading
// spinner, the Pokemon slot card and the shortcut card.
// Members used here but declared in other parts of the file:
// private fun pokemonSlotAccentDraw(attacked: Boolean, done: Boolean, frame: State<Number>, accent: Color, scope: DrawScope)
// @Composable private fun pokemonSlotContent(category: String, slot: ExpSlot, done: Boolean, accent: Color, attacked: Boolean, failed: Boolean, now: Long, box: BoxScope)
// @Composable private fun shortcutContent(color: Color, badge: Int, icon: String, title: String, hint: String, box: BoxScope)

@Composable private fun Hero(player: ExpPlayer) {
    // p.active drives the ring alpha, the stroke widths and the card's active flag below.
    val p = player
    // Hero card: portrait + name + xp bar
    ExpCard(
        Modifier.fillMaxWidth(), ExpGold, active = p.active
    ) {
        Row(Modifier.fillMaxSize().padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The portrait is a 54dp circle with a radial gold glow and a ring that is brighter
            // and thicker when active (0.7 alpha, 1.5dp) than when inactive (0.4, 1dp). The clip
            // keeps the glow inside the circle.
            Box(Modifier.size(54.dp).clip(CircleShape)
                .drawBehind {
                    drawCircle(Brush.radialGradient(listOf(ExpGold.copy(alpha=0.25f), Color.Transparent)))
                    drawCircle(ExpGold.copy(alpha = if (p.active) 0.7f else 0.4f),
                        style = Stroke(if (p.active) 1.5.dp.toPx() else 1.dp.toPx()))
                },
                contentAlignment = Alignment.Center
            ) {
                // Only "f" and "m" get coloured glyphs. Any other value, including an empty
                // string, falls back to the generic figure.
                if (p.gender == "f") Text("♀", color = Color(0xFFF472B6), fontSize=24.sp, fontWeight=FontWeight.Black)
                else if (p.gender == "m") Text("♂", color = Color(0xFF60A5FA), fontSize=24.sp, fontWeight=FontWeight.Black)
                else Text("👤", fontSize=24.sp)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(p.name, color = CubeStyle.text, fontSize=11.sp, fontWeight=FontWeight.Bold)
                // A null kingdomName shows a dash instead.
                Text("${p.kingdomName ?: "—"}  •  Изумруд +${p.essence}", color = ExpGold.copy(alpha=0.7f), fontSize=8.sp)
                Text("${p.xp} / ${p.xpToNext} опыта", color = CubeStyle.muted, fontSize=7.sp)
                // The track is a 5dp bar rounded into a pill by the 999dp corner radius, and the
                // fill is drawn as its child.
                Column(Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(999.dp)).background(CubeStyle.itemBg)) {
                    // xpToNext is floored at 1 to avoid dividing by zero, and the ratio is clamped
                    // to 0..1. For example, 150 of 200 gives 0.75, 250 of 200 gives 1, and 0 of 0
                    // gives 0.
                    val pct = (p.xp.toFloat() / p.xpToNext.coerceAtLeast(1)).coerceIn(0f,1f)
                    Box(Modifier.fillMaxHeight().fillMaxWidth(pct).clip(RoundedCornerShape(999.dp))
                        .background(Brush.horizontalGradient(listOf(ExpGold.copy(alpha=0.5f), ExpGold))))
                }
            }
            // Level badge
            Box(Modifier.size(42.dp).clip(CircleShape)
                .drawBehind { drawCircle(ExpGold.copy(alpha = if (p.active) 1f else 0.7f), style = Stroke(if (p.active) 2.5.dp.toPx() else 1.5.dp.toPx())) },
                contentAlignment = Alignment.Center
            ) {
                // The badge ring is 2.5dp and fully opaque when active, otherwise 1.5dp at 0.7
                // alpha.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("УР.", color = CubeStyle.muted, fontSize=8.sp)
                    Text("${p.level}", color = CubeStyle.text, fontSize=20.sp, fontWeight=FontWeight.Bold)
                }
            }
        }
    }
}


/** A single pokemon slot. Reads the [LocalFrame]/[LocalSecond] ticks directly
 *  instead of taking them as parameters. */
@Composable private fun PokemonSlot(slot: ExpSlot, category: String, modifier: Modifier, onClick: () -> Unit) {
    // frame is passed through unread to the draw helper, while now is delegated so its current
    // value goes to the content.
    val frame = LocalFrame.current
    val now by LocalSecond.current
    // The state strings must match exactly. Any other state counts as neither attacked nor failed.
    val attacked = slot.state == "ATTACKED"
    val failed = slot.state == "FAILED"
    val done = slot.settled
    // Attacked or failed slots use the danger colour, settled ones gold, the rest their category colour
    val accent = if (!attacked && !failed) {
        if (done) ExpGold else categoryColor(category)
    } else CubeStyle.danger
    // The card is active when the slot is settled or attacked. A failed slot alone is not active.
    ExpCard(
        modifier.drawBehind { pokemonSlotAccentDraw(attacked, done, frame, accent, this) },
        accent, active = done || attacked, onClick = onClick
    ) {
        pokemonSlotContent(category, slot, done, accent, attacked, failed, now, this)
    }
}

/**
 * Only the colour and the click reach ExpCard, and everything inside the card is left to
 * shortcutContent.
 */
@Composable private fun Shortcut(title: String, hint: String, icon: String, color: Color, badge: Int, modifier: Modifier, onClick: () -> Unit) {
    ExpCard(modifier, color, onClick = onClick) {
        shortcutContent(color, badge, icon, title, hint, this)
    }
}

// Earlier hub, navigation and card versions of the home page (out of the build).
/*
 * Builds the expedition hub's home screen and the navigation that moves between expedition pages.
 * Each navigation step first sends a named request through ExpeditionClientState and then opens
 * the target page, so fresh data is asked for as the page appears. The home composable asks for a
 * refresh on every composition, throttled by a file-level timestamp, and shows a loading block
 * until both home and catalog state exist. Once loaded, it lays out a hero, one card per slot and
 * a row of shortcut tiles wired to ExpNav.
 */

/**
 * Menu id handed to UiManager.openMainMenu when the home page opens.
 */
const val expeditionHomeGuiId = "valdator_expedition_home"

/**
 * Unlike openExpeditionHome, this also sends the "home" request before opening.
 */
fun openExpeditionHomePage() {
    ExpeditionClientState.request("home")
    openExpeditionHome()
}

// Общая навигация между страницами экспедиции.
class ExpNav(private val page: ExpPage) {
    /**
     * Clears the selected slot first, so home reopens with no slot chosen.
     */
    fun home() {
        HomePage.selectSlot(null)
        openExpeditionHomePage()
    }

    fun lootShop() {
        ExpeditionClientState.request("loot.shop")
        // The loot shop is opened with the "slot" argument.
        openExpeditionLootShop("slot")
    }

    fun marketView() {
        ExpeditionClientState.request("market.view")
        openExpeditionMarket()
    }

    fun breeding() {
        ExpeditionClientState.request("breeding.view")
        openExpeditionBreeding()
    }

    fun blueprints() {
        ExpeditionClientState.request("craft.view")
        openExpeditionBlueprints()
    }

    fun leaderboard() {
        ExpeditionClientState.request("leaderboard.view")
        openExpeditionLeaderboard()
    }

    fun encounters() {
        ExpeditionClientState.request("encounters.view")
        openExpeditionEncounters()
    }

    fun contracts() {
        ExpeditionClientState.request("contracts.view")
        openExpeditionContracts()
    }

    fun rankings() {
        ExpeditionClientState.request("rankings.view")
        openExpeditionRankings()
    }

    fun catches() {
        ExpeditionClientState.request("catches.view")
        openExpeditionCatches()
    }

    fun fields() {
        ExpeditionClientState.request("fields.view")
        openExpeditionFields()
    }

    fun supplies() {
        ExpeditionClientState.request("supplies.view")
        openExpeditionSupplies()
    }

    fun help() {
        ExpeditionClientState.request("help.view")
        openExpeditionHelp()
    }
}

/**
 * Sets the shared ExpeditionGui page before opening the menu, so the menu shows Home; no request
 * is sent here.
 */
fun openExpeditionHome() {
    ExpeditionGui.page = ExpPage.Home
    UiManager.openMainMenu(expeditionHomeGuiId)
}

// Пока хаб открыт, запрашивает свежее состояние не чаще раза в 900 мс.
private var lastRefreshRequest = 0L

/**
 * Example: with the last request at 1000 ms, a call at 1500 gives 500, which is under 900, so it
 * returns; a call at 1900 gives 900, which is not under 900, so it sends and stores 1900.
 */
private fun requestExpeditionRefresh() {
    val now = System.currentTimeMillis()
    if (now - lastRefreshRequest < 900L) return
    lastRefreshRequest = now
    ExpeditionClientState.request("home.view")
}

@Composable
fun ExpeditionHomePage() {
    // Runs in the composable body, so every recomposition tries a refresh and only the 900 ms
    // throttle limits the traffic.
    requestExpeditionRefresh()
    ExpeditionHub({ it.toPageDescriptor() }) { nav ->
        HomePage(nav)
    }
}

@Composable
private fun HoverShortcut(title: String, hint: String, icon: String, color: Color, badge: Int, modifier: Modifier, onClick: () -> Unit) {
    // Each tile keeps its own hover flag across recompositions.
    var hovered by remember { mutableStateOf(false) }
    Row(
        modifier.fillMaxHeight().clip(RoundedCornerShape(11.dp))
            .background(if (hovered) expPanelSoft else expPanel)
            .border(
                expSp(1.5f),
                when { hovered -> color; badge > 0 -> Color(0xFF208038).copy(alpha = 0.72f); else -> expLine },
                RoundedCornerShape(11.dp),
            )
            .hoverable(rememberMouseHover { hovered = it })
            .clickable(onClick = onClick).padding(expPx(10)),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size((29 * expHudScale).dp).clip(RoundedCornerShape(8.dp)).background(expCyan), contentAlignment = Alignment.Center) {
            ExpMinecraftIcon(icon, (18 * expHudScale).dp)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            HudText(title, expSp(13.6f), Color.White, FontWeight.Bold)
            HudText(hint, expSp(9.8f), expMuted)
        }
        // Only a positive badge is drawn, prefixed with a plus sign.
        if (badge > 0) HudText("+$badge", expSp(12.5f), Color(0xFF7dff9c), FontWeight.Bold)
    }
}


@Composable
fun LoadingBlock(text: String) {
    // LocalFrame is read here because the Canvas draw lambda is not composable and cannot read
    // composition locals itself.
    val frame = LocalFrame.current
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(Modifier.size(54.dp)) {
            loadingBlockCanvas(frame, this)
        }
        Text(text, color = CubeStyle.muted, fontSize = 11.sp)
    }
}


@Composable
private fun EmptySlot(slot: ExpSlot, modifier: Modifier, onClick: () -> Unit) {
    // The frame is optional; when LocalFrame provides null, the card is drawn without it.
    val frame = LocalFrame.current
    ExpCard(modifier, expAccent, onClick = onClick) {
        frame?.Frame()
        Column(
            Modifier.fillMaxSize().padding(CubelessLayout.Padding.lg),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                I18n.get("hud.expedition.primary.empty_btn"),
                color = Color.White,
                fontSize = 14.sp.nonScaling,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.size(CubelessLayout.Padding.xxs))
            // The key is built from the zero-based index plus one, so slot index 0 reads
            // "step1_of_3".
            Text(
                I18n.get("hud.expedition.wizard.step${slot.index + 1}_of_3"),
                color = expMuted, fontSize = 9.sp.nonScaling
            )
        }
    }
}

@Composable
private fun LockedSlot(slot: ExpSlot, modifier: Modifier) {
    ExpCard(modifier, CubeStyle.border, false) {
        Column(
            Modifier.fillMaxSize().padding(CubelessLayout.Padding.lg),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("🔒", fontSize = 20.sp.nonScaling)
            Text(
                I18n.get("hud.expedition.primary.locked_short"),
                color = CubeStyle.textDim, fontSize = 8.sp.nonScaling
            )
            // The unlock hint key is chosen by the slot's tier, so each tier needs its own
            // translation entry.
            Text(
                I18n.get("hud.expedition.primary.unlock_tier${slot.tier}"),
                color = CubeStyle.textDim, fontSize = 7.sp.nonScaling,
                textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun CooldownSlot(slot: ExpSlot, modifier: Modifier) {
    // Delegating to LocalSecond makes this card recompose each time the shared second value
    // changes, which keeps the countdown current.
    val now by LocalSecond.current
    val remaining = slot.remainingNow(now)
    // Clamping the total to at least 1 keeps the bar fraction below from dividing by zero when no
    // cooldown length is set.
    val total = slot.cooldownTotal.coerceAtLeast(1L)
    ExpCard(modifier, Color(0xFF7C8AA0), false) {
        Column(
            Modifier.fillMaxSize().padding(CubelessLayout.Padding.lg),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(slot.dropName ?: "?", color = Color.White, fontSize = 9.sp.nonScaling, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            Text(I18n.get("hud.expedition.primary.cooldown.resting"), color = expMuted, fontSize = 8.sp.nonScaling)
            Spacer(Modifier.size(2.dp))
            Text(CubeFormat.clocks(remaining), color = CubeStyle.textDim, fontSize = 11.sp.nonScaling)
        }
        // Two boxes are layered in a 2dp strip at the card's bottom: a full-width track first,
        // then the amber fill drawn over it.
        Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(2.dp)) {
            Box(Modifier.fillMaxSize().background(CubeStyle.bgCard))
            // The fill width is remaining divided by total, clamped to 0 through 1; for example,
            // 30 seconds left of 120 gives a quarter-width bar that empties as the cooldown runs
            // out.
            Box(Modifier.fillMaxWidth(fraction = (remaining.toFloat() / total).coerceIn(0f, 1f)).fillMaxSize()
                .background(CubeStyle.amber.copy(alpha = 0.7f)))
        }
    }
}
