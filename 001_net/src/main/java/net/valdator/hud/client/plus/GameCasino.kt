/*
 * Builds the casino betting controls: a cubic ease-out curve, roulette sector colours and labels,
 * and a stake picker. StakePicker keeps no stake of its own. Both its quick-step buttons and its
 * free text field report a chosen value through onChange, and the caller passes it back in as
 * stake. Typed text stays in local state and is cleared whenever a step button is pressed.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import java.util.Locale
import kotlin.math.exp
import kotlin.math.floor
import kotlinx.coroutines.delay
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalFrame
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.localFrame
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * Computes 1 − (1 − t)³, so motion starts fast and settles slowly; t = 0.5 gives 1 − 0.125 =
 * 0.875, and t in 0..1 maps onto 0..1.
 */
private fun easeOut(t: Float): Float { val x = 1f - t; return 1f - x * x * x }

private val rouletteRed = Color(0xFFFF5470)
private val rouletteBlack = Color(0xFF8C93A8)
private val rouletteGreen = Color(0xFF3DDC84)

/**
 * Values for the quick buttons; a button shows as active only when stake equals its value exactly.
 */
private val stakeSteps = listOf(1L, 10L, 50L, 100L, 500L, 1000L)

// Цвет сектора рулетки по коду (короткому или полному).
private fun colorOf(code: String): Color = when (code) {
    "R", "RED" -> rouletteRed
    "G", "GREEN" -> rouletteGreen
    else -> rouletteBlack
}

/**
 * Matches only the full codes, unlike colorOf; any other string gets the black label.
 */
private fun colorName(code: String): String = when (code) {
    "RED" -> "Красное"
    "GREEN" -> "Зелёное"
    else -> "Чёрное"
}

@Composable private fun StakePicker(stake: Long, min: Long, max: Long, balance: Long, accent: Color, enabled: Boolean, onChange: (Long) -> Unit) {
    // Holds the raw typed digits, kept across recompositions but never synced from stake, so it
    // can show a value other than the current stake.
    val textState = remember { mutableStateOf("") }
    var text by textState
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Ставка", color = CubeStyle.muted, fontSize = CubeType.caption, modifier = Modifier.weight(1f))
            Text("Баланс: $balance", color = gameGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        // Быстрые кнопки шага.
        Row(Modifier.fillMaxWidth().height(32.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            // Pressing a step also empties the text field so it no longer shows an earlier typed
            // number.
            stakeSteps.forEach { s ->
                ExpCard(Modifier.weight(1f).fillMaxHeight(), active = stake == s, accent = accent, enabled = enabled, onClick = { onChange(s); text = "" }, rounding = 8.dp) {
                    Text("$s", color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Произвольный ввод в пределах диапазона.
        Row(Modifier.fillMaxWidth().height(50.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Non-digits are stripped, so a minus sign cannot be entered. An empty or too-long
            // string makes toLongOrNull return null and skips onChange. Otherwise the value is
            // clamped: with min 1 and max 500, typing 9999 reports 500 while the field still shows
            // 9999.
            OutlinedTextField(
                value = text,
                onValueChange = { onStakeTextChange(textState, onChange, min, max, it) },
                modifier = Modifier.weight(1f).fillMaxHeight(),
                enabled = enabled,
                textStyle = LocalTextStyle.current.copy(fontSize = 11.sp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = TextFieldDefaults.outlinedTextFieldColors(textColor = CubeStyle.text, disabledTextColor = CubeStyle.muted, cursorColor = accent, focusedBorderColor = accent, unfocusedBorderColor = CubeStyle.border, focusedLabelColor = accent, unfocusedLabelColor = CubeStyle.muted),
                label = { Text("$min–$max") },
            )
            // Shows the stake as passed in by the caller, which reflects any clamping.
            Pill("Выбрано: $stake", accent, icon = "money", filled = true)
        }
    }
}

/*
 * Shows the roulette table held in GameClientState.roulette and keeps it fresh by asking the
 * server to refresh it every four seconds. The chosen colour and stake are local state. They start
 * at defaults and switch to the player's own bet when the server reports one. Clicks on colour
 * panels or the bet panel change that local colour.
 */
// The roulette screen: a waiting text until the table is loaded, then the status, the wheel,
// one panel per colour and the bet panel tinted with the chosen colour.
@Composable
fun RoulettePage() {
    // The early return comes before any remember or effect, so none of them exist until a table
    // has loaded.
    val r = GameClientState.roulette ?: run { GameWaiting("Загружаем рулетку…"); return }
    // RED and a stake of 10 are only local defaults until the server reports a bet.
    val color = remember { mutableStateOf("RED") }
    val stake = remember { mutableStateOf(10L) }
    // Keyed on Unit, the loop starts once and is cancelled when the page leaves composition.
    LaunchedEffect(Unit) { while (true) { delay(4000); gameRequest("mg.roulette.refresh") } }
    // Take over the player's own bet once the server reports one
    LaunchedEffect(r.meColor) { if (r.meColor.isNotEmpty()) { color.value = r.meColor; if (r.meStake > 0) stake.value = r.meStake } }
    // Takes the later of the frame value and the wall clock, so a frame value of 0 falls back to
    // System.currentTimeMillis().
    val now = maxOf(LocalFrame.current.value.toLong(), System.currentTimeMillis())
    // Any other phase value counts as not betting.
    val betting = r.phase == "WAITING" || r.phase == "BETTING"
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        RouletteStatus(r, now)
        RouletteWheel(r, now)
        Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            r.colors.forEach { entry ->
                val selected = color.value == entry.color
                // The local choice and the server's recorded bet are passed separately, so they
                // can differ.
                RouletteColorPanel(entry, selected, r.meColor == entry.color, betting, Modifier.weight(1f).fillMaxHeight()) {
                    selectRouletteColor(entry, color)
                }
            }
        }
        // colorOf turns the chosen colour name into the tint for the bet panel.
        ExpPanel(Modifier.fillMaxWidth().height(142.dp), colorOf(color.value), false, 14.dp) {
            roulettePageExpPanel(r, betting, stake, color, this)
        }
    }
}

/*
 * Renders the roulette part of the casino HUD in Compose: a status bar with the players, the phase
 * and the seconds left, and a wheel whose tile strip slides under a fixed marker. Both composables
 * take a RouletteInfo and the current time `now`, so the caller must keep passing a fresh `now`
 * for the countdown and the spin to advance. The phase strings "SPINNING", "RESULT" and "BETTING"
 * choose the texts, colors and animation, and any other phase counts as waiting. RouletteWheel
 * draws each strip character through RouletteTile, which turns the code into a color and a letter.
 */
@Composable
private fun RouletteStatus(info: RouletteInfo, now: Long) {
    val left = info.leftNow(now)
    val phaseText = when (info.phase) {
        "SPINNING" -> "Колесо вращается"
        "RESULT" -> "Результат"
        "BETTING" -> "Приём ставок"
        else -> "Ждём первую ставку"
    }
    val phaseColor = when (info.phase) {
        "SPINNING" -> gameGold
        "RESULT" -> gameAccent
        "BETTING" -> hintGreen
        else -> CubeStyle.muted
    }
    ExpPanel(modifier = Modifier.fillMaxWidth().height(52.dp), color = phaseColor, padding = 12.dp) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxSize()) {
            // The weight of 1f takes the spare width, which pushes the phase text and the timer to
            // the right edge.
            Text("Игроков: ${info.players}", color = CubeStyle.text2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text(phaseText, color = phaseColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(14.dp))
            // Integer division truncates, so 2999 ms shows as 2с, and any negative value shows as
            // 0. Only the spin and result phases drop the "приём" prefix.
            Text(
                when (info.phase) {
                    "SPINNING", "RESULT" -> "${(left / 1000).coerceAtLeast(0)}с"
                    else -> "приём ${(left / 1000).coerceAtLeast(0)}с"
                },
                color = gameImperial, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Колесо с анимацией вращения: лента `info.strip` проезжает под центральным маркером,
 * замедляясь по ease-out кривой. Тик-звук при каждом проходе новой ячейки.
 */
@Composable
private fun RouletteWheel(info: RouletteInfo, now: Long) {
    val strip = info.strip
    val spinning = info.phase == "SPINNING" || info.phase == "RESULT"
    // The strip shifts by this many tiles, scaled by easeOut, over a whole spin.
    val stopFrame = 36
    // coerceAtLeast(1L) avoids dividing by zero when spinMs is 0. For example, 1500 ms elapsed of
    // 3000 gives 0.5, and the result is clamped to 0..1.
    val frac = when (info.phase) {
        "SPINNING" -> (info.spinElapsedNow(now).toFloat() / info.spinMs.coerceAtLeast(1L)).coerceIn(0f, 1f)
        "RESULT" -> 1f
        else -> 0f
    }
    val position = stopFrame * easeOut(frac)
    // Под маркером стоит ячейка, сдвинутая на 4 от левого края ленты.
    val centeredIdx = kotlin.math.round(position + 4f).toInt().coerceIn(0, 47)

    // Kept across recompositions, so a tick plays only when a different cell reaches the marker.
    var lastTick by remember { mutableStateOf(-1) }
    // The effect restarts whenever the centered cell or the phase changes. It only sounds during
    // SPINNING, so reaching RESULT plays no extra tick.
    LaunchedEffect(centeredIdx, info.phase) {
        if (info.phase == "SPINNING" && centeredIdx != lastTick) {
            lastTick = centeredIdx
            UiSounds.play(UiSounds.Kind.HOVER)
        }
    }
    val stopped = info.phase == "RESULT"
    val borderColor = if (stopped) colorOf(info.result) else gameAccent

    ExpPanel(modifier = Modifier.fillMaxWidth().height(138.dp), color = borderColor, glow = true, padding = 14.dp) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The strip starts 4.5 tiles left of the centre marker, so tile position + 4 stands
            // under it; every tile keeps its width past the panel's edge.
            Row(
                modifier = Modifier.align(Alignment.Center).width((9 * 52 - 4).dp)
                    .wrapContentWidth(Alignment.Start, unbounded = true).offset(x = (-(position * 52f)).dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for (i in strip.indices) {
                    key(i) {
                        val code = strip[i].toString()
                        // The thick winner border appears only in RESULT, and only on the cell
                        // under the marker.
                        val winner = stopped && i == centeredIdx
                        RouletteTile(code, 48, winner)
                        Spacer(Modifier.width(4.dp))
                    }
                }
            }
            // Центральный маркер-указатель сверху.
            Box(
                modifier = Modifier.align(Alignment.TopCenter).width(3.dp).height(118.dp)
                    .background(if (stopped) colorOf(info.result) else if (spinning) gameGold else gameAccent)
            )
        }
    }
}

@Composable
private fun RouletteTile(code: String, size: Int, winner: Boolean) {
    // The fill uses the code's color at 30% alpha, and the border uses the same color at full
    // strength.
    val color = colorOf(code)
    Box(
        modifier = Modifier
            .size(size.dp)
            .background(color.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
            .border(if (winner) 3.dp else 1.dp, color, RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = when (code) { "R" -> "К"; "G" -> "З"; else -> "Ч" },
            color = color, fontSize = 30.sp, fontWeight = FontWeight.Bold,
        )
    }
}

/*
 * Draws one roulette color choice as a selectable card with the color's name centered on it.
 */
@Composable
private fun RouletteColorPanel(
    entry: RouletteColorInfo,
    selected: Boolean,
    mine: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    onSelect: () -> Unit,
) {
    // The color is resolved once and shared by the card and its label, so both always match.
    val color = colorOf(entry.color)
    ExpCard(modifier, color, enabled, selected, 12.dp, onSelect) {
        RouletteColorPanelContent(color, selected, entry, mine)
    }
}

// Card content drawn inside the ExpCard box.

/*
 * Renders the rocket crash-game screen from the shared GameClientState.rocket snapshot, and shows
 * a waiting message until a snapshot exists. A remembered stake persists across recompositions.
 * The current multiplier and phase flags are derived from the snapshot and the time, then handed
 * to the flight, betting and side panel builders. The left column is 640dp wide and the side panel
 * fills the remaining width.
 */
/**
 * Panel accent used once the round has crashed or shows its result.
 */

@Composable
fun RocketPage() {
    val info = GameClientState.rocket ?: return GameWaiting("Загружаем ракету…")
    // Starts at 10 and survives recomposition, so the user's edits are kept.
    val stake = remember { mutableStateOf(10L) }

    // Poll the server for the rocket state every 4 seconds.
    LaunchedEffect(Unit) { while (true) { delay(4000); gameRequest("mg.rocket.refresh") } }
    // Re-runs whenever the server-reported stake changes; a positive value overwrites the local
    // stake, while zero leaves the user's choice alone.
    LaunchedEffect(info.meStake) { if (info.meStake > 0) stake.value = info.meStake }

    // Takes the later of the frame clock value and the wall clock.
    val now = maxOf(localFrame.current.value, System.currentTimeMillis())
    val multiplier = info.multiplierNow(now)
    val betting = info.phase == "WAITING" || info.phase == "BETTING"
    val flying = info.phase == "FLYING"
    val crashed = info.phase == "CRASHED" || info.phase == "RESULT"
    // Red after a crash, gold in flight, and accent while waiting or betting.
    val color = if (crashed) rouletteRed else if (flying) gameGold else gameAccent

    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Column(Modifier.width(640.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            ExpPanel(Modifier.fillMaxWidth().weight(1f), color, true, 14.dp) { RocketPageExpPanel(color, flying, info, now, crashed, multiplier, betting) }
            ExpPanel(Modifier.fillMaxWidth().height(142.dp), color, false, 14.dp) { rocketBettingPanel(info, betting, stake, multiplier, flying) }
        }
        ExpPanel(Modifier.weight(1f).fillMaxHeight(), padding = 14.dp) { RocketRoundPlayers(info) }
    }
}

/*
 * Helpers for the casino stake and roulette UI: a centered stake-step label, a manual stake input
 * handler, and a builder for the spin request body. Manual input keeps its raw text in one
 * MutableState and reports a numeric stake through a separate callback, so the field can show a
 * value other than the reported one.
 */
/** содержимое карточки шага ставки: число по центру */
@Composable
private fun BoxScope.StakeStepCardContent(step: Long) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = step.toString(), color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1
        )
    }
}

/** ручной ввод суммы: только цифры, не длиннее 9 знаков, значение зажимается в [min, max] */
private fun onStakeTextChange(textState: MutableState<String>, onChange: (Long) -> Unit, min: Long, max: Long, value: String) {
    // Filtering digits before take(9) caps the text at nine digits, which always fits in a Long;
    // for example, "12a345" becomes "12345".
    setStakeText(textState, value.filter { it.isDigit() }.take(9))
    // Empty text yields null and skips onChange; with min 10 and max 500, typing "7" reports 10
    // while the field still shows "7".
    stakeText(textState).toLongOrNull()?.let { onChange(it.coerceIn(min, max)) }
}

/** подсказка поля ручного ввода */
@Composable
private fun StakeCustomLabel(min: Long, max: Long) {
    Text(
        text = "Своя сумма ($min–$max)", fontSize = 9.sp
    )
}

private fun stakeText(textState: MutableState<String>): String = textState.value

private fun setStakeText(textState: MutableState<String>, s: String) {
    textState.value = s
}

/** выбор цвета рулетки */
private fun selectRouletteColor(entry: RouletteColorInfo, colorState: MutableState<String>) {
    colorState.value = entry.color
}

private fun onRouletteStakeChange(stakeState: MutableState<Long>, stake: Long) {
    stakeState.value = stake
}

/** тело запроса на спин: выбранный цвет и ставка */
private fun JsonObject.putRouletteBet(colorState: MutableState<String>, stakeState: MutableState<Long>) {
    addProperty("color", colorState.value)
    addProperty("stake", stakeState.value)
}

/*
 * Renders the roulette bet panel. On the left is a stake picker bound to the shared stake and
 * color states. On the right is a column showing the player's current bet or round result, with
 * buttons to place or change the bet and to cancel it. Both buttons send named requests through
 * gameRequest, and every control is gated by the betting flag.
 */
// Roulette panel body: stake picker on the left, bet status and bet/cancel buttons on the right.
@Composable
private fun roulettePageExpPanel(
    info: RouletteInfo, betting: Boolean,
    stake: MutableState<Long>,
    color: MutableState<String>,
    expPanel: BoxScope,
) {
    Row(
        Modifier.fillMaxSize().padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // ---- slevo: stake ----
        Box(Modifier.weight(1.5f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            val sel = stake.value
            // remember keeps one callback instance across recompositions; it captures the
            // MutableState itself rather than its current value, so later changes are still seen.
            val onStake = remember { { v: Long -> onRouletteStakeChange(stake, v) } }
            StakePicker(sel, info.min, info.max, info.balance, colorOf(color.value), betting, onChange = onStake)
        }

        // ---- vpravo: status + action ----
        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The win or loss message appears only in the "RESULT" phase and only if the player
            // actually bet (meColor non-empty); otherwise the line shows the current bet or that
            // there is none.
            if (info.phase == "RESULT" && info.meColor.isNotEmpty()) {
                Text(if (info.meWon) "Вы выиграли ${info.mePayout} монет!" else "Ставка не сыграла",
                    color = if (info.meWon) hintGreen else hintRed, fontSize = 13.sp,
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            } else {
                Text(if (info.meColor.isEmpty()) "Ставки нет"
                     else "Ваша ставка: ${info.meStake} на «${colorName(info.meColor)}»",
                    color = CubeStyle.muted, fontSize = 10.sp, textAlign = TextAlign.Center, maxLines = 2)
            }
            // The weighted spacer takes the leftover height, pushing both buttons to the bottom of
            // the column.
            Spacer(Modifier.weight(1f))
            // With no bet placed, the label previews the selected stake and color name; once
            // meColor is set, the same button becomes a change action.
            val label = when {
                info.meColor.isEmpty() -> "Поставить ${stake.value} на «${colorName(color.value)}»"
                else -> "Изменить ставку"
            }
            // Built once; the stake and color are read from their states inside onBetRequest when
            // clicked, not when remembered.
            val onMakeBet = remember {
                { gameRequest("mg.roulette.bet") { putRouletteBet(color, stake) } }
            }
            // A selected stake of 0 disables the button even while betting, and its background
            // follows the selected color.
            ExpButton(label, Modifier.fillMaxWidth(), "check",
                enabled = betting && stake.value > 0, minHeight = 36.dp,
                bgColor = colorOf(color.value), onClick = onMakeBet)
            val onCancel = remember { { gameRequest("mg.roulette.cancel") } }
            // Cancelling is possible only while betting and only when a bet exists.
            ExpButton("Отменить ставку", Modifier.fillMaxWidth(), "close", destructive = true,
                enabled = betting && info.meColor.isNotEmpty(), minHeight = 28.dp, onClick = onCancel)
        }
    }
}

/*
 * Draws the roulette wheel inside a padded, clipped dark panel: while spinning with a long enough
 * strip it lays out the tiles near the center index at offsets driven by the scroll position,
 * otherwise it shows a fixed row. A 104 dp frame and a small top marker are drawn over the tiles,
 * both gold until stopped and then colored by colorOf(info.result).
 */
// Content of the roulette wheel: a strip of tiles that scrolls while spinning, or a fixed row of tiles at
// rest, with a border and a marker drawn on top.
@Composable
private fun BoxScope.RouletteWheelContent(
    spinning: Boolean,
    strip: String,
    center: Int,
    position: Float,
    stopped: Boolean,
    info: RouletteInfo
) {
    Box(
        modifier = Modifier.fillMaxSize().padding(10.dp).clip(RoundedCornerShape(10.dp)).background(Color(0x99050709)),
    ) {
        // Indices up to 47 are read, so a strip shorter than 48 characters falls back to the
        // static row.
        if (spinning && strip.length >= 48) {
            val tileSeparation = 100f
            // Only the tiles around the center are laid out.
            val visibleStart = (center - 5).coerceAtLeast(0)
            // The clamp keeps strip[index] in range; for center 2 the loop runs 0..7.
            val visibleEnd = (center + 5).coerceAtMost(47)
            for (index in visibleStart..visibleEnd) {
                // A tile sits at the center when its index equals position + 4, so position 10.5
                // puts index 15 at 50 dp right of center.
                val offset = (index - (position + 4f)) * tileSeparation
                Box(
                    modifier = Modifier.align(Alignment.Center).offset(x = offset.dp)
                        .alpha(if (index == center) 1f else 0.6f),
                ) {
                    // The winner highlight needs both the center index and the stopped state.
                    RouletteTile(strip[index].toString(), size = 92, winner = index == center && stopped)
                }
            }
        } else {
            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each character of this fixed pattern becomes one tile code.
                for (code in "RBRBGRBRB") {
                    RouletteTile(code.toString(), size = 92, winner = false)
                }
            }
        }
        // The frame is 104 dp wide so it encloses one 92 dp tile at the center.
        val borderColor = if (stopped) colorOf(info.result) else gameGold
        Box(
            modifier = Modifier.align(Alignment.Center).width(104.dp).fillMaxHeight()
                .border(2.dp, borderColor, RoundedCornerShape(10.dp)),
        )
        Box(
            modifier = Modifier.align(Alignment.TopCenter).width(16.dp).height(6.dp)
                .background(if (stopped) colorOf(info.result) else gameGold),
        )
    }
}

/*
 * Renders the inside of one roulette colour card from a RouletteColorInfo entry, drawn inside the
 * caller's Box. A tinted backdrop fills the box first, and a padded column is laid over it. The
 * column holds a header with the colour name and an optional own-bet pill, a row of factor,
 * player-count and bank pills, up to four bettor rows, and a count of the players not listed.
 * Selection and ownership come from the caller as flags and only change the tint and the header
 * pill.
 */
// Card content for one roulette colour: its name, the bet totals and the first bettors.
@Composable
private fun BoxScope.RouletteColorPanelContent(
    color: Color,
    selected: Boolean,
    entry: RouletteColorInfo,
    mine: Boolean,
) {
    // Tinted backdrop, stronger when this colour is selected.
    Box(Modifier.fillMaxSize().background(color.copy(alpha = if (selected) 0.22f else 0.1f)))
    // Declared after the backdrop so it draws on top; both fill the box, so the tint spans the
    // whole card.
    Column(
        Modifier.fillMaxSize().padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name all width left over, which pushes the optional pill to the
            // right edge.
            Text(
                colorName(entry.color), Modifier.weight(1f), color = color, fontSize = 15.sp,
                fontWeight = FontWeight.Bold, maxLines = 1,
            )
            if (mine) {
                Pill("\u0412\u0430\u0448\u0430 \u0441\u0442\u0430\u0432\u043a\u0430", color, icon = "check")
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Factor and bank are shown by plain string conversion, so no grouping or rounding is
            // applied.
            Pill("\u00d7" + entry.factor, gameGold)
            Pill("${entry.players} \u0438\u0433\u0440.", CubeStyle.muted, icon = "users")
            Pill(entry.bank.toString(), gameGold, icon = "money")
        }
        // At most four bettors are listed; the rest are only counted.
        for (who in entry.list.take(4)) {
            Row(Modifier.fillMaxWidth()) {
                // The name takes the spare width and is cut with an ellipsis, so the amount on the
                // right stays visible.
                Text(
                    who.name, Modifier.weight(1f),
                    color = if (who.won) hintGreen else CubeStyle.text, fontSize = 9.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
                // A winner shows the payout with a plus sign (payout 150 gives "+150"); anyone
                // else shows their stake.
                Text(
                    if (who.won) "+" + who.payout else who.stake.toString(),
                    color = if (who.won) hintGreen else CubeStyle.muted, fontSize = 9.sp, maxLines = 1,
                )
            }
        }
        // The remainder comes from entry.players rather than the list size; with 7 players the
        // text ends in 3.
        if (entry.players > 4) {
            Text(
                "\u0438 \u0435\u0449\u0451 " + (entry.players - 4),
                color = CubeStyle.muted, fontSize = 9.sp,
            )
        }
    }
}

/*
 * Draws the rocket round panel of a casino mini-game: a tinted backdrop, a curve that grows with
 * flight progress, a large multiplier and a status line. Flight progress comes from the server's
 * elapsed time plus the local time since that info arrived. Two helpers keep the chosen stake in
 * shared state and copy it into a JSON request.
 */
/**
 * Writes into the same state that rocketStakeRequest reads, so a request always carries the last
 * value set here.
 */
private fun rocketStakeChanged(stakeState: MutableState<Long>, value: Long) {
    stakeState.value = value
}

/**
 * Adds the stake under the "stake" key of the receiving object.
 */
private fun JsonObject.rocketStakeRequest(stakeState: MutableState<Long>) {
    addProperty("stake", stakeState.value)
}

@Composable
private fun BoxScope.RocketPageExpPanel(color: Color, flying: Boolean, info: RocketInfo, now: Long, crashed: Boolean, multiplier: Double, betting: Boolean) {
    val progress = when {
        flying -> {
            // Extrapolates locally; maxOf stops a negative gap when now precedes receivedAt.
            // Example: elapsed 2000, gap 500, flightMs 5000 gives 0.5.
            val elapsed = info.elapsed + maxOf(0L, now - info.receivedAt)
            (elapsed.toFloat() / info.flightMs.coerceAtLeast(1)).coerceIn(0f, 1f)
        }
        // A crashed round shows the whole curve, and any other state shows none.
        crashed -> 1f
        else -> 0f
    }
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(color.copy(0.16f), Color.Transparent))))
    Canvas(Modifier.fillMaxSize().padding(24.dp)) {
        val path = Path()
        val steps = 60
        for (i in 0..steps) {
            // t only reaches progress, so the curve stops at the current point of flight.
            val t = progress * i / steps
            val x = size.width * t
            // Exponential climb normalised so that t = 1 reaches the top edge
            val y = size.height * (1f - (exp(t * 4.0).toFloat() - 1f) / (exp(4.0).toFloat() - 1f))
            // Example: t = 0.5 puts x at half width and the point about 12% of the height above
            // the bottom.
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        // At zero progress every point sits on the bottom-left corner, so nothing is drawn.
        if (progress > 0f) drawPath(path, color, style = Stroke(width = 6f))
        // These two lines draw the bottom and left axes.
        drawLine(CubeStyle.border, Offset(0f, size.height), Offset(size.width, size.height), strokeWidth = 2f)
        drawLine(CubeStyle.border, Offset(0f, 0f), Offset(0f, size.height), strokeWidth = 2f)
    }
    Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
        CubeIcon(if (crashed) "close" else "zap", color, size = 54.dp)
        // Formats with a dot, then swaps it for a comma, so 1.5 shows as "1,50×".
        Text(String.format(Locale.ROOT, "%.2f×", multiplier).replace('.', ','), color = color, fontSize = 52.sp, fontWeight = FontWeight.Bold)
        Text(
            when {
                // Betting is checked before flying, so it wins if both flags are set.
                betting -> "Приём ставок: ${fmtClock(info.leftNow(now))}"
                flying -> "Ракета летит!"
                else -> "Ракета взорвалась · следующий раунд через ${fmtClock(info.leftNow(now))}"
            },
            color = CubeStyle.text,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        // This hint appears only in the WAITING phase.
        if (info.phase == "WAITING") Text("Первая ставка запускает раунд", color = CubeStyle.muted, fontSize = 10.sp)
    }
}

/*
 * Renders the rocket game's betting panel from a RocketInfo snapshot plus a stake state shared by
 * the picker and the bet button; every button sends a named request through gameRequest instead of
 * changing the shown state itself.
 */
// Betting panel of the rocket game: a stake picker beside a column of stake, cash-out, bet and cancel
// controls, chosen by whether a round is flying and what the player has staked or cashed out.
@Composable
private fun BoxScope.rocketBettingPanel(
    info: RocketInfo, betting: Boolean, stake: MutableState<Long>, curve: Double, flying: Boolean
) {
    // Weights 1.5 to 1.0 give the picker three fifths of the width left after the 14dp gap.
    Row(Modifier.fillMaxSize().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        Box(Modifier.weight(1.5f).fillMaxHeight()) {
            // The picker writes its choice into the shared stake, which the bet request at the
            // bottom reads.
            StakePicker(stake.value, info.min, info.max, info.balance, gameAccent, betting) { stake.value = it }
        }
        Column(Modifier.weight(1.0f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when {
                // This branch must come before the meCashed check, so cash-out shows only while
                // flying, staked and not yet cashed.
                flying && info.meStake > 0 && !info.meCashed -> {
                    // The label is floor(stake × curve); for example, a stake of 150 at curve 1.37
                    // gives 205.5, shown as 205.
                    val wins = floor(info.meStake * curve).toLong()
                    ExpButton("Забрать $wins монет", Modifier.fillMaxWidth().weight(1f), "money", height = 40.dp, tone = hintGreen) {
                        gameRequest("mg.rocket.cashout")
                    }
                }
                // Once cashed, this text shows whether or not the round still flies.
                info.meCashed -> Text("Вы забрали ${info.mePayout} монет на ${"%.2f".format(Locale.ROOT, info.meMultiplier)}×",
                    color = hintGreen, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
                else -> {
                    Text(
                        when {
                            // An existing stake wins over the flying state when picking the status
                            // text.
                            info.meStake > 0 -> "Ваша ставка: ${info.meStake}"
                            flying -> "Вы наблюдаете за раундом"
                            else -> "Ставки нет"
                        },
                        color = CubeStyle.muted, fontSize = 10.sp, textAlign = TextAlign.Center
                    )
                    // The weighted spacer pushes both buttons to the bottom of the column.
                    Spacer(Modifier.weight(1f))
                    ExpButton(
                        if (info.meStake > 0) "Изменить ставку" else "Поставить ${stake.value}",
                        Modifier.fillMaxWidth(), "check", enabled = betting && stake.value > 0, height = 36.dp, tone = gameAccent
                    ) {
                        // Placing and changing a stake send the same action, carrying the picker's
                        // current value.
                        gameRequest("mg.rocket.bet") { addProperty("stake", stake.value) }
                    }
                    // Cancelling needs both an open betting phase and a stake already placed.
                    ExpButton("Отменить ставку", Modifier.fillMaxWidth(), "close", outlined = true, enabled = betting && info.meStake > 0, height = 28.dp) {
                        gameRequest("mg.rocket.cancel")
                    }
                }
            }
        }
    }
}

/** Content of the rocket page's panel: the round's player count and each player's stake or cash-out. */
@Composable
private fun BoxScope.RocketRoundPlayers(info: RocketInfo) {
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Игроки раунда", Modifier.weight(1f), color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // The pill shows info.players, a count that is read apart from the list drawn below.
            Pill(info.players.toString(), gameAccent, icon = "users")
        }
        if (info.list.isEmpty()) {
            Text("Пока никто не поставил", color = CubeStyle.muted, fontSize = 10.sp)
        }
        for (who in info.list) {
            Row(
                Modifier.fillMaxWidth()
                    .background(Color(0x33000000), RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(who.name, Modifier.weight(1f), color = CubeStyle.text, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Cashed-out players show their multiplier and payout, the others their stake.
                Text(
                    if (who.cashed) "${"×%.2f".format(Locale.ROOT, who.multiplier)} · +${who.payout}" else who.stake.toString(),
                    color = if (who.cashed) hintGreen else gameGold,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }
    }
}
