/*
 * The cases screen: a chooser of the server's cases, the selected case's prizes with their chances,
 * the reel that runs to the winner of a spin, and the opening history. Helpers for it: an easing
 * curve for reel progress, rarity-to-colour and Cyrillic label mappings, and a reformatter for
 * server timestamps.
 */
package net.valdator.hud.client.crates

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.floor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubePanel
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.ui.fitDensity

/** Тривалість вступної фази рулетки, мс. */
private const val REEL_INTRO_MS = 900L

/** Згладження прокрутки: quintic smoothstep (6t⁵ − 15t⁴ + 10t³) дає плавний
 * розгін і плавне входження в точку зупинки; вхід обрізається до [0, 1]. */
internal fun smoothReelProgress(value: Float): Float {
    val t = value.coerceIn(0f, 1f)
    // Worked values: t=0.5 gives 0.5 and t=0.25 gives about 0.104, so the curve starts slowly and
    // is symmetric around the midpoint.
    return t * t * t * (t * (t * 6f - 15f) + 10f)
}

/** Колір рідкості; невідома рідкість — як звичайна. */
internal fun rarityColor(rarity: String): Color = when (rarity.uppercase()) {
    "MYTHIC" -> Color(0xFFFFC85A)
    "EPIC" -> Color(0xFFB384FF)
    "RARE" -> Color(0xFF71B6FF)
    "LEGENDARY" -> Color(0xFFFF777B)
    else -> Color(0xFF88BBAA)
}

/** Кириличний ярлик рідкості. */
internal fun rarityLabel(rarity: String): String = when (rarity.uppercase()) {
    "MYTHIC" -> "МИФИЧЕСКАЯ"
    "EPIC" -> "ЭПИЧЕСКАЯ"
    "RARE" -> "РЕДКАЯ"
    "LEGENDARY" -> "ЛЕГЕНДАРНАЯ"
    else -> "ОБЫЧНАЯ"
}

/**
 * Дата відкриття з серверного формату (`yyyy-MM-ddTHH:mm...`) → «dd.MM.yyyy HH:mm».
 * Нерозпізнаний формат лишаємо як є.
 */
internal fun formatOpenedAt(raw: String): String {
    // find searches anywhere in the string and accepts a T or a space separator. Trailing seconds
    // or zone text is ignored, and the digits are only reordered as text, never parsed.
    val match = Regex("""(\d{4})-(\d{2})-(\d{2})[T ](\d{2}):(\d{2})""").find(raw)
        ?: return raw
    // Group order is year, month, day, hour, minute, as in the pattern.
    val (y, mo, d, h, mi) = match.destructured
    return "$d.$mo.$y $h:$mi"
}

/** How long the prize burst runs after the reel lands, ms. */
private const val RESULT_EFFECT_MS = 3_500L

class CratesPreviewScreen : CubeComposeScreen() {
    /** Spins that came before the screen opened show their result without sounds. */
    private var openedAt = System.currentTimeMillis()

    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 900f, 560f)

    override fun method_25426() {
        super.method_25426()
        openedAt = System.currentTimeMillis()
        CrateArt.preload()
    }

    @Composable
    override fun compose() {
        val tickRate = remember { BooleanArray(1) }
        val frameNow = remember { mutableLongStateOf(System.currentTimeMillis()) }
        val nowState = remember { mutableLongStateOf(System.currentTimeMillis()) }
        var showHistory by remember { mutableStateOf(false) }
        val chooserState = rememberLazyListState()
        val scope = rememberCoroutineScope()
        val crates = CratesClientState.crates
        val selected = crates.firstOrNull { it.id == CratesClientState.selectedCaseId } ?: crates.firstOrNull()
        val spin = CratesClientState.spin
        val waiting = CratesClientState.pendingCaseId.isNotEmpty()

        LaunchedEffect(Unit) { loadCatalog() }
        LaunchedEffect(Unit) { pollFrameTime(tickRate, frameNow, nowState) }
        LaunchedEffect(CratesClientState.catalogLoaded) { if (CratesClientState.catalogLoaded) detailEachCrate(CratesClientState.crates) }
        LaunchedEffect(selected?.id) { watchSelectedCase(selected) }
        // pending() drops a request the server never answered; it only runs when polled.
        LaunchedEffect(waiting) { while (CratesClientState.pending()) delay(1000L) }
        LaunchedEffect(spin?.id) {
            if (spin == null) return@LaunchedEffect
            val fresh = spin.startedAt >= openedAt
            if (fresh && CratesClientState.shouldAnimateSpin(spin.id)) CrateSounds.begin()
            runSpinAnimation(spin, fresh, CratesClientState.crates.firstOrNull { it.id == spin.caseId })
        }
        // Fast frames while the reel runs and the prize burst plays; a slow clock otherwise.
        val spinActive = spin != null && (CratesClientState.shouldAnimateSpin(spin.id) ||
            frameNow.longValue < landedAt(spin) + RESULT_EFFECT_MS)
        tickRate[0] = spinActive

        Box(Modifier.fillMaxSize().background(CubeStyle.background), contentAlignment = Alignment.Center) {
            Column(Modifier.width(900.dp).height(560.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text("КЕЙСЫ", color = CubeStyle.text, fontSize = 19.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        CubeButton("Назад", "arrow-left", modifier = Modifier.width(120.dp), onClick = { method_25419() })
                        Spacer(Modifier.weight(1f))
                        CubeButton(
                            if (showHistory) "Призы" else "История",
                            if (showHistory) "package" else "calendar",
                            modifier = Modifier.width(120.dp),
                            onClick = {
                                if (!showHistory) CratesClientState.history()
                                showHistory = !showHistory
                            },
                        )
                    }
                }
                Row(Modifier.fillMaxWidth().height(96.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (chooserState.canScrollBackward) {
                        CubeButton("", "arrow-left", modifier = Modifier.width(40.dp), onClick = { scope.launch { scrollChooserBack(chooserState) } })
                        Spacer(Modifier.width(8.dp))
                    }
                    if (crates.isEmpty()) {
                        Text(
                            when {
                                !CratesClientState.available() -> "Кейсы недоступны на этом сервере"
                                CratesClientState.catalogLoaded -> "Кейсов пока нет"
                                else -> "Загрузка кейсов…"
                            },
                            color = CubeStyle.muted,
                        )
                    }
                    LazyRow(state = chooserState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(crates, key = { it.id }) { crate -> CaseCard(crate, crate.id == selected?.id) }
                    }
                }
                Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Column(Modifier.weight(1.4f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        CubePanel(Modifier.fillMaxWidth().weight(1f)) {
                            if (selected != null) {
                                Stage(selected, spin?.takeIf { it.caseId == selected.id }, frameNow)
                            }
                        }
                        if (selected != null) {
                            val ready = !waiting && selected.prizes.isNotEmpty() &&
                                (spin == null || !CratesClientState.shouldAnimateSpin(spin.id))
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                CubeButton("Открыть", "package", enabled = ready, modifier = Modifier.weight(1f), onClick = { CratesClientState.spin(selected.id) })
                                CubeButton("Быстро", "sparkles", enabled = ready, modifier = Modifier.weight(1f), onClick = { CratesClientState.spin(selected.id, quick = true) })
                                CubeButton("×5", "package", enabled = ready, modifier = Modifier.weight(0.7f), onClick = { CratesClientState.spin(selected.id, 5) })
                                CubeButton("×10", "package", enabled = ready, modifier = Modifier.weight(0.7f), onClick = { CratesClientState.spin(selected.id, 10) })
                            }
                        }
                        val status = when {
                            CratesClientState.error.isNotEmpty() -> CratesClientState.error
                            waiting -> "Ожидание ответа сервера…"
                            else -> ""
                        }
                        Text(status, color = if (CratesClientState.error.isNotEmpty()) CubeStyle.danger else CubeStyle.muted, fontSize = CubeType.caption, maxLines = 2)
                    }
                    CubePanel(Modifier.weight(1f).fillMaxHeight()) {
                        if (showHistory) History() else Prizes(selected)
                    }
                }
            }
        }
    }

    @Composable
    private fun CaseCard(crate: CrateDefinition, active: Boolean) {
        val entry = CrateArt.entryFor(crate.id, crate.name)
        val accent = entry?.accent ?: CubeStyle.accent
        val bitmap = CrateArt.bitmap(entry)
        val shape = RoundedCornerShape(10.dp)
        Column(
            Modifier.width(150.dp).fillMaxHeight()
                .background(if (active) accent.copy(alpha = 0.22f) else CubeStyle.raised, shape)
                .border(if (active) 2.dp else 1.dp, if (active) accent else CubeStyle.border, shape)
                .clickable(onClick = remember(crate.id) { SelectCaseAction(crate) })
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) {
                if (bitmap != null) Image(bitmap, null, Modifier.fillMaxSize())
                else Box(Modifier.size(30.dp).background(accent, RoundedCornerShape(6.dp)))
            }
            Spacer(Modifier.height(4.dp))
            Text(CrateArt.title(crate.name), color = CubeStyle.text, fontSize = CubeType.label, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("Ключей: ${crate.owned}", color = if (crate.owned > 0) CubeStyle.success else CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
        }
    }

    /** The selected case: its art while idle, the reel while a spin runs, the prize after. */
    @Composable
    private fun Stage(crate: CrateDefinition, spin: CrateSpin?, frameNow: State<Long>) {
        val entry = CrateArt.entryFor(crate.id, crate.name)
        val accent = entry?.accent ?: CubeStyle.accent
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            when {
                spin != null && CratesClientState.shouldAnimateSpin(spin.id) -> {
                    CrateStageEffects(
                        accent,
                        { ((frameNow.value - spin.startedAt).toFloat() / (REEL_INTRO_MS + spin.durationMs)).coerceIn(0f, 1f) },
                        frameNow,
                        spin.startedAt,
                        0f,
                    )
                    Reel(crate, spin, frameNow)
                }
                spin != null -> Result(crate, spin, frameNow)
                else -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    val bitmap = CrateArt.bitmap(entry)
                    if (bitmap != null) Image(bitmap, null, Modifier.size(150.dp))
                    else Box(Modifier.size(110.dp).background(accent, RoundedCornerShape(16.dp)))
                    Spacer(Modifier.height(10.dp))
                    Text(CrateArt.title(crate.name), color = CubeStyle.text, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text("Ключей: ${crate.owned} · призов: ${crate.prizeCount}", color = CubeStyle.muted, fontSize = CubeType.caption)
                }
            }
        }
    }

    @Composable
    private fun Reel(crate: CrateDefinition, spin: CrateSpin, frameNow: State<Long>) {
        BoxWithConstraints(Modifier.fillMaxWidth().height(120.dp).clipToBounds()) {
            val cell = 112.dp
            val progress = ((frameNow.value - spin.startedAt - REEL_INTRO_MS).toFloat() / spin.durationMs.coerceAtLeast(1L)).coerceIn(0f, 1f)
            val position = smoothReelProgress(progress) * spin.stopIndex
            val first = (floor(position).toInt() - 4).coerceAtLeast(0)
            val last = (first + 9).coerceAtMost(spin.reel.lastIndex)
            for (i in first..last) {
                val prize = crate.prizes.getOrNull(spin.reel[i]) ?: continue
                PrizeTile(prize, Modifier.offset(x = maxWidth / 2 - cell / 2 + cell * (i - position)).width(cell - 8.dp).fillMaxHeight())
            }
            Box(Modifier.align(Alignment.Center).width(3.dp).fillMaxHeight().background(CubeStyle.gold))
        }
    }

    @Composable
    private fun Result(crate: CrateDefinition, spin: CrateSpin, frameNow: State<Long>) {
        val winner = crate.prizes.getOrNull(spin.winner) ?: return
        val landed = landedAt(spin)
        if (frameNow.value < landed + RESULT_EFFECT_MS) {
            CrateResultEffects(rarityColor(winner.rarity), rarityTier(winner.rarity), landed, frameNow)
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("ВЫПАЛО", color = CubeStyle.muted, fontSize = CubeType.caption, fontWeight = FontWeight.Bold)
            PrizeTile(winner, Modifier.width(180.dp).height(110.dp))
            val all = spin.winners.mapNotNull { crate.prizes.getOrNull(it) }
            if (all.size > 1) {
                all.chunked(5).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        row.forEach { PrizeTile(it, Modifier.width(88.dp).height(52.dp), small = true) }
                    }
                }
            }
        }
    }

    @Composable
    private fun PrizeTile(prize: CratePrize, modifier: Modifier, small: Boolean = false) {
        val color = rarityColor(prize.rarity)
        val shape = RoundedCornerShape(8.dp)
        Column(
            modifier.background(color.copy(alpha = 0.18f), shape).border(2.dp, color, shape).padding(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(prize.name + if (prize.amount > 1) " ×${prize.amount}" else "", color = CubeStyle.text,
                fontSize = if (small) CubeType.caption else CubeType.label, fontWeight = FontWeight.Bold,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (!small) Text(rarityLabel(prize.rarity), color = color, fontSize = CubeType.caption, maxLines = 1)
        }
    }

    @Composable
    private fun Prizes(crate: CrateDefinition?) {
        Column(Modifier.fillMaxSize()) {
            Text("ПРИЗЫ И ШАНСЫ", color = CubeStyle.text, fontSize = CubeType.label, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            if (crate == null || crate.prizes.isEmpty()) {
                Text(if (crate == null) "Выберите кейс" else "Загрузка призов…", color = CubeStyle.muted, fontSize = CubeType.caption)
                return@Column
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(crate.prizes) { prize ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(8.dp).background(rarityColor(prize.rarity), RoundedCornerShape(2.dp)))
                        Spacer(Modifier.width(6.dp))
                        Column(Modifier.weight(1f)) {
                            Text(prize.name + if (prize.amount > 1) " ×${prize.amount}" else "", color = CubeStyle.text, fontSize = CubeType.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text(rarityLabel(prize.rarity), color = rarityColor(prize.rarity), fontSize = CubeType.caption, maxLines = 1)
                        }
                        Text(String.format(Locale.ROOT, "%.2f%%", prize.chance), color = CubeStyle.text, fontSize = CubeType.label)
                    }
                }
            }
        }
    }

    @Composable
    private fun History() {
        Column(Modifier.fillMaxSize()) {
            Text("ИСТОРИЯ ОТКРЫТИЙ", color = CubeStyle.text, fontSize = CubeType.label, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            if (CratesClientState.history.isEmpty()) {
                Text("Открытий пока нет", color = CubeStyle.muted, fontSize = CubeType.caption)
                return@Column
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(CratesClientState.history) { entry ->
                    Column(Modifier.fillMaxWidth()) {
                        Text(entry.prizeName, color = CubeStyle.text, fontSize = CubeType.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(CrateArt.title(entry.caseName) + " · " + formatOpenedAt(entry.openedAt), color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
                    }
                }
            }
        }
    }

    /** When the reel stops: after the intro and the spin's duration, at once for an instant result. */
    private fun landedAt(spin: CrateSpin): Long =
        spin.startedAt + if (spin.durationMs > 0L) REEL_INTRO_MS + spin.durationMs else 0L
}
