/*
 * Wires the Alpha Lab into the PlusScreenBase lifecycle: data is requested on open and then
 * polled, Esc first dismisses a result modal, and each composition syncs the modal flag with
 * AlphaClientState.result. AlphaLabContent draws the lab from AlphaClientState: the party to pick
 * a Pokémon from, the chance with and without the catalyst, the cooldown and a hold-to-ignite
 * button. Holding the button for IGNITE_HOLD_MS sends alpha.ignite with the chosen Pokémon and the
 * catalyst flag; the server then answers with alpha.anim and alpha.result.
 */
package net.valdator.hud.client.plus

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import net.minecraft.class_310
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalFrame
import net.valdator.hud.client.expedition.LocalSecond
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * The Alpha Lab screen. Requests fresh data (`alpha.open`) when opened and every 5s while open.
 */
class AlphaLabScreen : PlusScreenBase() {
    override fun onOpened() {
        alphaRequest("alpha.open")
    }

    override fun onEscape() = if (AlphaClientState.result != null) {
        // The result modal owns Esc: dismiss it, keeping the Alpha Lab beneath.
        AlphaClientState.result = null
        setModalOpen(false)
        true
    } else false

    @Composable
    override fun content() {
        LaunchedEffect(Unit) {
            while (true) {
                // The loop lives as long as the composition, and the first poll comes 5s after the
                // open request.
                delay(5_000)
                alphaRequest("alpha.open")
            }
        }
        // The modal is open while a result is shown.
        setModalOpen(AlphaClientState.result != null)
        AlphaLabContent()
    }
}

private val AlphaRed = Color(0xFFFF6B4A)
private val AlphaGold = Color(0xFFFFC34A)
private val AlphaGood = Color(0xFF6BEA8E)

/** How long the ignite button has to be held before the request goes out. */
private const val IGNITE_HOLD_MS = 1_500L

/** Sends an Alpha Lab action to the plus router; "a" carries the action name, build adds fields. */
internal fun alphaRequest(action: String, build: JsonObject.() -> Unit = {}) =
    PlusUiRouter.send(JsonObject().apply { addProperty("a", action); build() })

/** The species id a preview is drawn from, with the shiny aspect when the Pokémon is shiny. */
private fun alphaSpec(species: String, shiny: Boolean) =
    (if (':' in species) species else "cobblemon:$species") + if (shiny) ":aspects=shiny" else ""

@Composable
fun AlphaLabContent() {
    val info = AlphaClientState.info
    val anim = AlphaClientState.anim
    val result = AlphaClientState.result
    val selected = remember { mutableStateOf("") }
    val useCatalyst = remember { mutableStateOf(false) }
    // Fades the page in once after the first frame.
    val started = remember { mutableStateOf(false) }
    val startAction = remember { AlphaLabStartAction(started) }
    LaunchedEffect(Unit) { with(startAction) { invoke() } }
    val alpha by animateFloatAsState(if (started.value) 1f else 0f, tween(180))
    MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
        Box(
            Modifier.fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))))
        ) {
            AmbientParticles(if (anim != null) AlphaGold else AlphaRed, 34)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    Modifier.width(980.dp).height(644.dp).graphicsLayer { this.alpha = alpha },
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
                        CubeIcon("zap", AlphaRed, 30.dp)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text("АЛЬФА-ЛАБОРАТОРИЯ", color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            Text("Выберите покемона из команды и зажгите камеру", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
                        }
                        CubeButton("Закрыть", icon = "close", onClick = {
                            UiSounds.play(UiSounds.Kind.CLICK)
                            class_310.method_1551().method_1507(null)
                        })
                    }
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        when {
                            info == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Text("Загружаем лабораторию…", color = CubeStyle.muted, fontSize = 11.sp)
                            }
                            !info.enabled -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Text("Альфа-лаборатория сейчас закрыта", color = CubeStyle.muted, fontSize = 12.sp)
                            }
                            else -> AlphaBody(info, anim, selected.value, { selected.value = it }, useCatalyst.value, { useCatalyst.value = it })
                        }
                    }
                }
            }
            if (result != null) AlphaResultOverlay(result) { AlphaClientState.result = null }
            PlusToastHost(AlphaClientState.toast)
        }
    }
}

@Composable
private fun AlphaBody(
    info: AlphaInfo,
    anim: AlphaAnim?,
    selectedId: String,
    select: (String) -> Unit,
    catalyst: Boolean,
    setCatalyst: (Boolean) -> Unit,
) {
    // A selection that left the party (or an alpha one) counts as no selection.
    val mon = info.party.firstOrNull { it.id == selectedId && !it.alpha }
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        ExpPanel(Modifier.weight(1f).fillMaxHeight(), AlphaRed, padding = 14.dp) {
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Команда", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                if (info.party.isEmpty()) Text("В команде нет покемонов", color = CubeStyle.muted, fontSize = 11.sp)
                // Two columns of party cards, three rows for a full party.
                for (row in info.party.chunked(2)) {
                    Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        for (p in row) AlphaMonCard(p, p.id == mon?.id, anim == null, Modifier.weight(1f).fillMaxHeight()) { select(p.id) }
                        if (row.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
        Column(Modifier.width(380.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ChamberPanel(info, anim, mon, catalyst, Modifier.fillMaxWidth().weight(1f))
            CatalystToggle(info, catalyst, anim == null, setCatalyst)
            IgniteButton(info, anim, mon, catalyst)
        }
    }
}

@Composable
private fun AlphaMonCard(p: AlphaMon, selected: Boolean, enabled: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // An alpha Pokémon cannot go into the chamber again.
    val usable = enabled && !p.alpha
    ExpCard(modifier, AlphaRed, usable, cornerRadius = 10.dp, onClick = onClick) {
        Row(Modifier.fillMaxSize().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(72.dp), contentAlignment = Alignment.Center) {
                NativePokemon("alpha-${p.id}", alphaSpec(p.species, p.shiny), 70.dp)
            }
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(p.nick.ifBlank { expPokemonName(p.species) } + if (p.shiny) " ★" else "",
                    color = if (selected) AlphaRed else CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("Ур. ${p.level}", color = CubeStyle.muted, fontSize = CubeType.caption)
            }
            when {
                p.alpha -> Pill("Альфа", AlphaGold, compact = true)
                selected -> Pill("Выбран", AlphaRed, compact = true, highlighted = true)
            }
        }
    }
}

@Composable
private fun ChamberPanel(info: AlphaInfo, anim: AlphaAnim?, mon: AlphaMon?, catalyst: Boolean, modifier: Modifier) {
    val frame = LocalFrame.current.value
    val chance = if (anim != null) anim.chance else info.baseChance + if (catalyst && info.haveCatalyst > 0) info.catalystChance else 0
    // Each tick counts as 50 ms, as the server runs the animation in ticks.
    val progress = if (anim == null) 0f else ((frame - anim.startedAt).toFloat() / (anim.ticks * 50f).coerceAtLeast(1f)).coerceIn(0f, 1f)
    val color = if (anim != null) AlphaGold else AlphaRed
    ExpPanel(modifier, color, true, 16.dp) {
        Box(Modifier.fillMaxSize().background(Brush.radialGradient(listOf(color.copy(alpha = 0.2f), Color.Transparent))))
        Canvas(Modifier.fillMaxSize()) {
            val r = minOf(size.width, size.height) * 0.34f
            val c = Offset(size.width / 2f, size.height * 0.42f)
            val spin = (frame % 3_600_000) / 1000f * (if (anim != null) 220f else 40f)
            drawArc(color.copy(alpha = 0.5f), spin, 120f, false, Offset(c.x - r, c.y - r), Size(r * 2, r * 2), style = Stroke(3f, cap = StrokeCap.Round))
            drawArc(color.copy(alpha = 0.3f), -spin, 80f, false, Offset(c.x - r * 0.8f, c.y - r * 0.8f), Size(r * 1.6f, r * 1.6f), style = Stroke(2f, cap = StrokeCap.Round))
            if (anim != null) drawArc(AlphaGold, -90f, 360f * progress, false, Offset(c.x - r * 1.1f, c.y - r * 1.1f), Size(r * 2.2f, r * 2.2f), style = Stroke(6f, cap = StrokeCap.Round))
        }
        Column(Modifier.fillMaxSize().padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                val species = anim?.pokemon?.ifBlank { null } ?: mon?.species
                if (species != null) NativePokemon("alpha-chamber", alphaSpec(species, mon?.shiny == true && anim == null), 150.dp)
                else CubeIcon("help", CubeStyle.muted, 48.dp)
            }
            Text("$chance%", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            Text(if (anim != null) "Камера зажжена…" else "шанс стать альфой", color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(
                if (anim != null) "Не закрывайте окно, пока идёт ритуал"
                else "При неудаче покемон может быть потерян · остывание ${info.cooldownMinutes} мин",
                color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 2,
            )
        }
    }
}

@Composable
private fun CatalystToggle(info: AlphaInfo, catalyst: Boolean, enabled: Boolean, set: (Boolean) -> Unit) {
    val has = info.haveCatalyst > 0
    ExpCard(Modifier.fillMaxWidth().height(80.dp), AlphaGold, has && enabled, cornerRadius = 12.dp, onClick = { set(!catalyst) }) {
        Row(Modifier.fillMaxSize().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) { NativeItem("alpha-catalyst", info.catalystItem, 36.dp) }
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(info.catalystName, color = if (catalyst) AlphaGold else CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("+${info.catalystChance}% к шансу", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
                Text(if (has) "В инвентаре: ${info.haveCatalyst}" else "Нет в инвентаре",
                    color = if (has) CubeStyle.success else CubeStyle.danger, fontSize = CubeType.caption, maxLines = 1)
            }
            Pill(if (catalyst) "Вложен" else "Вложить", if (catalyst) AlphaGold else CubeStyle.muted, highlighted = catalyst)
        }
    }
}

/**
 * Hold-to-ignite: a press stores its start time through AlphaHoldButtonPress and a release puts it
 * back to 0. When the same press is still held after IGNITE_HOLD_MS, the ignite request goes out
 * once and the press is spent.
 */
@Composable
private fun IgniteButton(info: AlphaInfo, anim: AlphaAnim?, mon: AlphaMon?, catalyst: Boolean) {
    val now = maxOf(LocalSecond.current.value, System.currentTimeMillis())
    val cooldown = info.cooldownNow(now)
    val lockReason = when {
        anim != null -> "Идёт ритуал…"
        cooldown > 0 -> "Камера остывает: ${fmtClock(cooldown)}"
        mon == null -> "Выберите покемона"
        else -> null
    }
    val pressedAt = remember { mutableStateOf(0L) }
    val press = remember { AlphaHoldButtonPress(pressedAt) }
    LaunchedEffect(pressedAt.value, lockReason) {
        val at = pressedAt.value
        if (at == 0L || lockReason != null || mon == null) return@LaunchedEffect
        delay(IGNITE_HOLD_MS)
        if (pressedAt.value == at) {
            pressedAt.value = 0L
            UiSounds.play(UiSounds.Kind.CONFIRM)
            alphaRequest("alpha.ignite") { addProperty("pokemon", mon.id); addProperty("catalyst", catalyst && info.haveCatalyst > 0) }
        }
    }
    val frame = LocalFrame.current.value
    val held = if (pressedAt.value == 0L || lockReason != null) 0f else ((frame - pressedAt.value) / IGNITE_HOLD_MS.toFloat()).coerceIn(0f, 1f)
    val shape = RoundedCornerShape(12.dp)
    Box(
        Modifier.fillMaxWidth().height(56.dp).clip(shape)
            .background(if (lockReason == null) AlphaRed.copy(alpha = 0.25f) else Color(0x44000000), shape)
            .pointerInput(lockReason) { if (lockReason == null) detectTapGestures(onPress = { offset -> press(this, offset) }) },
        contentAlignment = Alignment.Center,
    ) {
        Box(Modifier.matchParentSize().graphicsLayer { scaleX = held; transformOrigin = androidx.compose.ui.graphics.TransformOrigin(0f, 0.5f) }.background(AlphaRed.copy(alpha = 0.6f)))
        Row(verticalAlignment = Alignment.CenterVertically) {
            CubeIcon(if (lockReason == null) "zap" else "lock", if (lockReason == null) Color.White else CubeStyle.muted, 18.dp)
            Spacer(Modifier.width(8.dp))
            Text(lockReason ?: "Удерживайте, чтобы зажечь", color = if (lockReason == null) Color.White else CubeStyle.muted,
                fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}

/** The outcome of one ignite: the Pokémon became alpha, stayed as it was, or was lost. */
@Composable
private fun BoxScope.AlphaResultOverlay(result: AlphaResult, close: () -> Unit) {
    val accent = when {
        result.success -> AlphaGood
        result.lost -> CubeStyle.danger
        else -> AlphaGold
    }
    LaunchedEffect(result.id) { UiSounds.play(if (result.success) UiSounds.Kind.CONFIRM else UiSounds.Kind.ERROR) }
    Box(Modifier.matchParentSize().background(Color(0xE603050A)).clickable { close() }, contentAlignment = Alignment.Center) {
        AmbientParticles(accent, 40)
        ExpPanel(Modifier.width(520.dp).clickable {}, accent, true, 16.dp) {
            Column(Modifier.fillMaxWidth().padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    when {
                        result.success -> "ПОКЕМОН СТАЛ АЛЬФОЙ!"
                        result.lost -> "ПОКЕМОН ПОТЕРЯН"
                        else -> "НЕ ВЫШЛО"
                    },
                    color = accent, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                )
                Box(Modifier.size(240.dp, 200.dp), contentAlignment = Alignment.Center) {
                    if (!result.lost) NativePokemon("modal-alpha-result", alphaSpec(result.species, result.shiny), 180.dp)
                    else CubeIcon("x", CubeStyle.danger, 64.dp)
                }
                Text(result.nick.ifBlank { expPokemonName(result.species) } + if (result.shiny) " ★" else "",
                    color = CubeStyle.text, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text("Ур. ${result.level} · шанс был ${result.chance}%", color = CubeStyle.muted, fontSize = 11.sp)
                Text("Катализатор: ${if (result.catalyst) "использован" else "не использован"}", color = CubeStyle.muted, fontSize = CubeType.caption)
                Spacer(Modifier.height(6.dp))
                ExpButton("Понятно", Modifier.width(220.dp), icon = "check", accent = accent, onClick = { close() })
            }
        }
    }
}
