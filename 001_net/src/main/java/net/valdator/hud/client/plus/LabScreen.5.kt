/*
 * Builds the Compose panels of the lab screen. MachinePanel is the live one: it reads a frame
 * counter from LocalFrame and the wall clock, and turns an optional LabAnim into one progress
 * value and a phase label. That same value drives the machine art, the progress bar and the status
 * texts. OutcomePanel and OddsPanel lay out fixed outcome slots and odds columns inside ExpPanel
 * frames, and only the odds modifiers react to the catalyst and boosters inputs. The colour
 * constants at the end are shared by all three panels.
 */
package net.valdator.hud.client.plus

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalFrame
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/** Панель лаборатории в стиле проектника: машина + прогресс + сон + выход-превью. */
@Composable
private fun MachinePanel(lab: LabInfo, anim: LabAnim?, chance: Int, catalyst: Boolean, boosters: Int, modifier: Modifier) {
    // Кадровый счётчик приходит из общего LocalFrame, а не из системных часов
    val frame = LocalFrame.current.value
    // Wraps the frame value before scaling, so t always stays in 0 until 600; for example, frame
    // 601_500 becomes 1_500, which gives t = 1.5.
    val t = frame % 600_000 / 1000f
    val running = anim != null
    // Each tick counts as 50 ms of wall-clock time. For example, ticks = 200 gives a total of
    // 10_000 ms, and 4_000 ms elapsed gives frac 0.4, so the label is "Рекомбинация генов…". When
    // idle, the phase is an empty string and is never shown.
    val phase = if (anim == null) "" else {
        val total = anim.ticks * 50L
        val elapsed = System.currentTimeMillis() - anim.startedAt
        val frac = (elapsed.toFloat() / total).coerceIn(0f, 1f)
        when {
            frac < 0.30f -> "Берём образец…"
            frac < 0.60f -> "Рекомбинация генов…"
            frac < 0.90f -> "Стабилизация…"
            else -> "Почти готово…"
        }
    }
    // When idle, the bar shows the chance as a fraction, so chance 45 gives 0.45. While running,
    // it uses the same elapsed-over-total ratio as the phase label, clamped to 0..1.
    val progress: Float = if (anim == null) (chance / 100f) else {
        val elapsed = System.currentTimeMillis() - anim.startedAt
        (elapsed.toFloat() / (anim.ticks * 50f)).coerceIn(0f, 1f)
    }
    // Switches the panel frame and header accent to violet for the whole time an animation object
    // is present.
    val accent = if (running) LabViolet else LabAccent
    ExpPanel(modifier = modifier, accent = accent, double = true, radius = 16.dp) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The status has a fixed priority: a running experiment hides the blocker warning, and the
        // blocker warning hides the ready text.
        LabPanelHeader("ЛАБОРАТОРИЯ", accent) {
            if (running) Text("ИДЁТ ЭКСПЕРИМЕНТ…", color = LabViolet, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            else if (lab.hasBlocker) Text("НУЖЕН СТАБ-ПАРАМЕТР", color = Color(0xFFFBBF24), fontSize = 10.sp, fontWeight = FontWeight.Bold)
            else Text("ГОТОВ К РАБОТЕ", color = LabGood, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        // The art gets the same progress value as the bar below it and the wrapped time t, so the
        // art and the bar stay in step.
        LabMachineArt(focusP = progress, running = running, t = t, modifier = Modifier.fillMaxWidth().height(176.dp))
        // MC-полоса прогресса, с анимированным пульсом при работе
        val phasePulse by rememberInfiniteTransition(label = "phase").animateFloat(
            initialValue = 0.6f, targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(800, easing = LinearEasing), RepeatMode.Reverse), label = "phasePulse")
        // The dark rounded track always spans the full width. The filled part inside it is sized
        // by the progress fraction.
        Box(Modifier.fillMaxWidth().height(12.dp).clip(androidx.compose.foundation.shape.RoundedCornerShape(6.dp))
            .background(Color(0x66000000))) {
            // While running, all three gradient stops share the pulsing alpha, which moves 0.6 to
            // 1 and back over 800 ms each way. When idle, the two-stop gradient stays at a fixed
            // alpha of 0.6.
            Box(
                Modifier.fillMaxHeight().fillMaxWidth(progress).clip(androidx.compose.foundation.shape.RoundedCornerShape(6.dp))
                    .background(
                        if (running) Brush.horizontalGradient(listOf(LabViolet.copy(alpha = phasePulse), LabAccent.copy(alpha = phasePulse), LabGood.copy(alpha = phasePulse)))
                        else Brush.horizontalGradient(listOf(LabAccent.copy(alpha = 0.6f), LabGood.copy(alpha = 0.6f)))
                    )
            )
        }
        // Shows the live phase label while running. Otherwise it shows the dna, bag and animal
        // values of the lab, joined by bullets.
        Text(
            if (running) phase else "${lab.dna} • ${lab.bag} • ${lab.animal}",
            color = CubeStyle.light, fontSize = 11.sp, fontWeight = FontWeight.Medium
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            InfoLine("Условие", lab.animal, CubeStyle.text)
            // The branches are checked in order. Running wins first, then the chance thresholds,
            // and catalyst is only looked at when chance is 60 or more. For example, chance 45
            // shows "0.2с" even when catalyst is on.
            when {
                running -> InfoLine("Вес", "ждём…", CubeStyle.muted)
                chance < 30 -> InfoLine("Сон", "0.5с", CubeStyle.muted)
                chance < 60 -> InfoLine("Сон", "0.2с", CubeStyle.muted)
                catalyst -> InfoLine("Сон", "0.0с ✨", CubeStyle.muted)
                else -> InfoLine("Сон", "0.0с", CubeStyle.muted)
            }
        }
    }
} }

/** Строка-индикатор (label + value) для info-секции панели машины. */
@Composable
private fun InfoLine(label: String, value: String, color: Color) {
    // The same shape is passed to both clip and background, so the tint and the clipping share the
    // same corners.
    val shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color(0x55000000), shape)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the label all the width the value does not use, and only the label is
        // ellipsized, so the value is always shown in full.
        Text(label, color = CubeStyle.muted, fontSize = CubeType.caption, overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.weight(1f))
        Text(value, color = color, fontSize = CubeType.caption, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** Выпадающий результат: 4 слота с вероятностями + дисклеймер «только часть». */
@Composable
private fun OutcomePanel(lab: LabInfo, chance: Int, modifier: Modifier) { ExpPanel(modifier = modifier, accent = LabGood.copy(alpha = 0.8f), radius = 14.dp) {
    // The header sits above a row of four fixed literal slots. Each slot has weight 1f, so each
    // one takes a quarter of the row width.
    LabPanelHeader("ИЗВЕСТНЫЕ ТИПЫ ВЫПАДЕНИЯ", CubeStyle.text)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
        // 4 популярных режима / билды
        OutcomeSlot(
            title = "ЯГОДА",
            subtitle = "переход",
            meta = "шанс по DNA",
            accent = Color(0xFF34D399),
            modifier = Modifier.weight(1f)
        )
        OutcomeSlot(
            title = "КОРНЕВОЩНОЙ",
            subtitle = "режим",
            meta = "⚠ высокая цена",
            accent = Color(0xFFFBBF24),
            modifier = Modifier.weight(1f)
        )
        OutcomeSlot(
            title = "МИНЕРАЛЬНЫЙ",
            subtitle = "блок",
            meta = "нужен ключ",
            accent = Color(0xFF60A5FA),
            modifier = Modifier.weight(1f)
        )
        OutcomeSlot(
            title = "ЗВЕРЬ",
            subtitle = "пете",
            meta = "по условию",
            accent = Color(0xFFC084FC),
            modifier = Modifier.weight(1f)
        )
    }
    Text(
        "Это лишь часть возможных результатов — лаборатория выбрасывает " +
            "одновременно несколько типов в случайном радиусе вокруг радиоактивного " +
            "образца. Точная формула не раскрыта, уточняйте по конкретной версии.",
        color = CubeStyle.muted, fontSize = 10.sp
    )
} }

/** Большая панель «Шансы выпада» — 3 столбца: редкость, подмножества, модификаторы. */
@Composable
private fun OddsPanel(lab: LabInfo, catalyst: Boolean, boosters: Int, modifier: Modifier) { ExpPanel(modifier = modifier.height(178.dp), radius = 12.dp) {
    // The panel height is fixed at 178 dp by the modifier chain above, so the three columns must
    // fit inside that height, below this header.
    LabPanelHeader("ШАНСЫ ВЫПАДА", CubeStyle.text)
    // The constraints box only wraps the row, and the row fills it. The columns get equal widths
    // through their weights, with the dividers placed between them.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxSize()) {
            // Лево: редкость типов
            OddsColumn(
                title = "РЕДКОСТЬ",
                rows = listOf(
                    OddsRow("Обычные", "80–95%", Color(0xFF34D399)),
                    OddsRow("Необычные", "4–12%", Color(0xFFFBBF24)),
                    OddsRow("Редкие", "0.3–2%", Color(0xFFF97316)),
                    OddsRow("Минеральные", "0.1–1%", Color(0xFF60A5FA))
                ),
                modifier = Modifier.weight(1f)
            )
            // Separates the rarity column from the subset column.
            LabDivider()
            // По центру — подмножества внутри «обычных»
            OddsColumn(
                title = "ПОДМНОЖЕСТВА",
                rows = listOf(
                    OddsRow("кустики · ягода", "60–75%", Color(0xFF34D399)),
                    OddsRow("корнеплоды · режим", "12–18%", Color(0xFFFBBF24)),
                    OddsRow("блоки · минерал", "4–8%", Color(0xFF60A5FA)),
                    OddsRow("LNAgen · выпад", "15–25%", Color(0xFFA78BFA))
                ),
                modifier = Modifier.weight(1f)
            )
            // The right-hand column is the only one that depends on the inputs. Catalyst keeps the
            // same label but changes its value to "активен" and its colour to LabAccent. Boosters
            // above zero show the count, so 3 gives "×3", and use violet.
            LabDivider()
            // Справа — модификаторы
            OddsColumn(
                title = "МОДИФИКАТОРЫ",
                rows = listOf(
                    OddsRow(if (catalyst) "✨ Catalyst +20%" else "✨ Catalyst +20%", if (catalyst) "активен" else "Плюс", if (catalyst) LabAccent else CubeStyle.light),
                    OddsRow(if (boosters > 0) "🧪 Boosters ×$boosters" else "🧪 Boosters —", if (boosters > 0) "активны" else "—", if (boosters > 0) Color(0xFFC084FC) else CubeStyle.light),
                    OddsRow("🧩 Стоп-параметр", "блоки", MC.warn),
                    OddsRow("⏱ Интервал до", "Sсек (1–8)", CubeStyle.light)
                ),
                modifier = Modifier.weight(1f)
            )
        }
    }
    // The small footer text sits under the fixed-height row, inside the same panel.
    Text(
        "По мере углубления в научные деревья символьные модели " +
            "добавляют редкие подмножества — но базовые вероятности стабильны.",
        color = CubeStyle.muted, fontSize = 9.sp
    )
} }

/**
 * The idle accent. It is also used as the first bar stop when idle and the middle stop while
 * running.
 */
private val LabAccent = Color(0xFF58E0FF)
/**
 * Used only while an experiment is running: for the frame accent, the header status and the first
 * bar stop.
 */
private val LabViolet = Color(0xFFB57CFF)
/**
 * The "ready" status colour, and the last stop of both bar gradients.
 */
private val LabGood = Color(0xFF6BEA8E)
