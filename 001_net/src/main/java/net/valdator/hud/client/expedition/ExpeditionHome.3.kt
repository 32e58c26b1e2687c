/*
 * Draws the expedition home screen's slot cards, choosing one card composable from each slot's
 * state string. SlotCard looks the slot's location up in the catalog to get a category and passes
 * click handlers that call the nav: an empty slot starts the wizard for its index, and any state
 * other than locked, empty or cooldown opens the slot. Locked and cooldown cards get no click
 * handler. The cooldown card reads the current second from LocalSecond, then shows the time left
 * as text and as a bar that shrinks.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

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
