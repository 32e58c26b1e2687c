/*
 * Party screen on PlusScreenBase. PartyContent reads PartyClientState.info each time it runs and
 * falls back to mode "gift" when info is null, so modeColor always gets a mode for the accent. It
 * stacks a gradient backdrop, ambient particles, a centred fixed-size column (header, then a
 * loading hint or the party body) and a toast host. The body shows the six party slots; picking
 * an open Pokémon sends pk.pick with the mode and its id, and closing the screen while a mode is
 * active sends pk.cancel.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.minecraft.class_310
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalSecond
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/** Экран пати: отрисовка содержимого и отмена режима (pk.cancel) при закрытии. */
class PartyScreen : PlusScreenBase() {

    @Composable
    override fun content() = PartyContent()

    override fun onClosed() {
        // With no party info or no mode, closing sends nothing.
        val mode = PartyClientState.info?.mode ?: return
        partyRequest("pk.cancel") { addProperty("mode", mode) }
    }
}

/** Sends a party action to the plus router; "a" carries the action name, build adds fields. */
internal fun partyRequest(action: String, build: JsonObject.() -> Unit = {}) =
    PlusUiRouter.send(JsonObject().apply { addProperty("a", action); build() })

/** Accent of a paid service mode; a gift is pink, any other mode the plus blue. */
internal fun modeColor(mode: String): Color = when (mode) {
    "gift" -> Color(0xFFFF7AB8)
    else -> Color(0xFF7CC4FF)
}

/** Title of a paid service mode; an unknown mode shows its own name. */
private fun modeTitle(mode: String): String = when (mode) {
    "gift" -> "Подарить покемона"
    else -> mode.ifBlank { "Выбор покемона" }
}

@Composable
fun PartyContent() {
    val info = PartyClientState.info
    val mode = info?.mode ?: "gift"
    val accent = modeColor(mode)
    Box(modifier = Modifier.fillMaxSize().background(
        Brush.verticalGradient(listOf(Color(3422881547L), Color(2953383186L), Color(3422881547L))))
    ) {
        // Drawn first in the outer Box, so the column and the toast host paint over the particles.
        AmbientParticles(accent, 28)
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.width(980.dp).height(644.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The header is called before the null check, so PartyHeader also receives a null
                // info while loading.
                PartyHeader(info)
                if (info == null) {
                    // weight(1f) gives this box all height left in the 644dp column after the
                    // header and the 10dp spacing; PartyBody gets the same weight below.
                    Box(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c \u043a\u043e\u043c\u0430\u043d\u0434\u0443\u2026",
                            color = CubeStyle.muted,
                            fontSize = 11.sp
                        )
                    }
                } else {
                    // The accent passed here comes from the same info, so header, body and
                    // particles share one mode colour.
                    PartyBody(info, accent, Modifier.weight(1f).fillMaxWidth())
                }
            }
        }
        // Placed last in the full-screen Box, so the toast draws above everything and is not
        // limited to the column's bounds.
        PlusToastHost(PartyClientState.toast)
    }
}

@Composable
private fun PartyHeader(info: PartyInfo?) {
    val mode = info?.mode ?: "gift"
    val accent = modeColor(mode)
    Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
        CubeIcon(if (mode == "gift") "gift" else "users", accent, 30.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(modeTitle(mode).uppercase(), color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(
                if (info != null && info.target.isNotBlank()) "Игроку: ${info.target}" else "Выберите покемона из команды",
                color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1,
            )
        }
        if (info != null) {
            if (info.price.isNotBlank()) Pill("Цена: ${info.price}", accent, icon = "wallet", compact = true)
            Spacer(Modifier.width(6.dp))
            if (info.balance.isNotBlank()) Pill("Баланс: ${info.balance}", if (info.balanceRaw >= info.priceRaw) CubeStyle.success else CubeStyle.danger, compact = true)
            Spacer(Modifier.width(10.dp))
        }
        CubeButton("Закрыть", icon = "close", onClick = {
            UiSounds.play(UiSounds.Kind.CLICK)
            class_310.method_1551().method_1507(null)
        })
    }
}

@Composable
private fun PartyBody(info: PartyInfo, accent: Color, modifier: Modifier) {
    val now = maxOf(LocalSecond.current.value, System.currentTimeMillis())
    val cooldown = info.cooldownNow(now)
    // Why nothing can be picked right now; null when a pick may go out.
    val lock = when {
        cooldown > 0 -> "Перезарядка: ${fmtClock(cooldown)}"
        info.priceRaw > 0.0 && info.balanceRaw < info.priceRaw -> "Недостаточно средств"
        else -> null
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Six slots in two rows of three; slots past the party are empty placeholders.
        for (row in 0 until 2) {
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                for (col in 0 until 3) {
                    val mon = info.party.getOrNull(row * 3 + col)
                    if (mon != null) PartyCard(info, mon, accent, lock == null, Modifier.weight(1f).fillMaxHeight())
                    else ExpPanel(Modifier.weight(1f).fillMaxHeight(), CubeStyle.border, padding = 12.dp) { emptySlot() }
                }
            }
        }
        ExpPanel(Modifier.fillMaxWidth().height(46.dp), if (lock == null) accent else CubeStyle.border, padding = 10.dp) {
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                CubeIcon(if (lock == null) "check" else "lock", if (lock == null) accent else CubeStyle.muted, 16.dp)
                Spacer(Modifier.width(8.dp))
                Text(
                    lock ?: if (info.multi) "Можно выбрать несколько покемонов" else "Нажмите на покемона, чтобы выбрать его",
                    color = if (lock == null) CubeStyle.text else CubeStyle.muted, fontSize = 11.sp, maxLines = 1,
                )
            }
        }
    }
}

@Composable
private fun PartyCard(info: PartyInfo, mon: PartyMon, accent: Color, open: Boolean, modifier: Modifier) {
    // A locked or already done Pokémon cannot be picked.
    val usable = open && !mon.locked && !mon.done
    ExpCard(modifier, accent, usable, cornerRadius = 12.dp, onClick = {
        UiSounds.play(UiSounds.Kind.CLICK)
        // The server answers with a fresh pk.party (the picked one marked done) and a toast.
        partyRequest("pk.pick") { addProperty("mode", info.mode); addProperty("id", mon.id) }
    }) {
        Column(Modifier.fillMaxSize().padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Ур. ${mon.level}", Modifier.weight(1f), color = CubeStyle.muted, fontSize = CubeType.caption)
                when {
                    mon.done -> Pill("Готово", CubeStyle.success, icon = "check", compact = true)
                    mon.locked -> Pill("Недоступен", CubeStyle.muted, icon = "lock", compact = true)
                }
            }
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                val preview = mon.preview.ifBlank { "cobblemon:" + mon.name.lowercase() + if (mon.shiny) ":aspects=shiny" else "" }
                NativePokemon("party-${mon.id}", preview, 120.dp)
            }
            Text(mon.name.ifBlank { expPokemonName(mon.preview) } + if (mon.shiny) " ★" else "",
                color = if (usable) CubeStyle.text else CubeStyle.muted, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (mon.types.isNotEmpty()) Text(mon.types.joinToString(" · "), color = accent, fontSize = CubeType.caption, maxLines = 1)
        }
    }
}

// Placeholder content for an empty party slot.
@Composable
private fun BoxScope.emptySlot() {
    Box(modifier = Modifier.fillMaxSize().alpha(0.6f), contentAlignment = Alignment.Center) {
        // The 0.6 alpha on the enclosing box dims the icon and the caption together.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            CubeIcon("lock", CubeStyle.muted, 30.dp)
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "\u041f\u0443\u0441\u0442\u043e\u0439 \u0441\u043b\u043e\u0442",
                color = CubeStyle.muted,
                fontSize = 10.sp
            )
        }
    }
}
