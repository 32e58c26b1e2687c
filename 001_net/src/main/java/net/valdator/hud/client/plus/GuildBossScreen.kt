/*
 * Shows the guild boss tab: it polls the boss state while it is open, renders a placeholder until
 * data arrives, then builds a central panel and a rules column from the same snapshot. The central
 * panel shows a phase-dependent countdown, the boss model with name and level, an HP bar while the
 * boss is on stage, and a coordinates block with a copy button. The countdown is computed locally
 * from the last received value and the current time, so it keeps ticking between polls.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay

import java.util.Locale

import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.LocalSecond
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.minecraft.class_310

/**
 * The four accents share roles: red marks the fight phase and low HP, gold marks other phases and
 * mid HP, mint marks high HP, the copied state and the rules panel, and sky marks the coordinates
 * block.
 */
private val BossRed = Color(0xFFFF6B6B)
private val BossGold = Color(0xFFFFD166)
private val BossMint = Color(0xFF7BE0A8)
private val BossSky = Color(0xFF5FC8FF)

/** мм:сс, с часами, если времени больше часа. */
private fun bossClock(total: Long): String {
    // Negative input clamps to zero and shows 00:00; hours stay unpadded, so 3725 gives "1:02:05"
    // and 65 gives "01:05".
    val s = total.coerceAtLeast(0)
    val h = s / 3600
    val m = (s % 3600) / 60
    val sec = s % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%02d:%02d".format(m, sec)
}

/** Закрывает экран и отправляет команду на сервер. */
private fun sendCommand(command: String) {
    val mc = class_310.method_1551()
    // With no handler the function returns before the sound and before method_1507, so nothing
    // else happens.
    val handler = mc.method_1562() ?: return
    UiSounds.play(UiSounds.Kind.CONFIRM)
    mc.method_1507(null)
    handler.method_45730(command)
}

/** Hosts the guild boss tab; GuildBossInfoState opens it when a "screen" packet arrives. */
class GuildBossScreen : PlusScreenBase() {
    @Composable
    override fun content() {
        Box(Modifier.fillMaxSize().padding(24.dp)) {
            GuildBossTab { name, sizePx -> NativePokemon("guildboss-model", "cobblemon:$name", sizePx.dp) }
        }
    }
}

/**
 * The model callback renders the boss by name at a pixel size; this tab always passes 190.
 */
@Composable
fun GuildBossTab(model: @Composable (name: String, sizePx: Int) -> Unit) {
    // Пока вкладка открыта, запрашиваем состояние раз в 15 с.
    LaunchedEffect(Unit) {
        while (true) {
            GuildBossInfoState.request()
            delay(15_000)
        }
    }
    val info = GuildBossInfoState.info
    // The early return means nothing below, including the copied flag, exists until the first data
    // arrives.
    if (info == null) {
        Box(Modifier.fillMaxSize(), Alignment.Center) {
            Text("Загружаем данные о боссе…", color = CubeStyle.muted, fontSize = 12.sp)
        }
        return
    }
    var copied by remember { mutableStateOf(false) }
    val now = LocalSecond.current.value
    // Elapsed time is divided by 1000, so now and receivedAt are in milliseconds while left is in
    // seconds: left 120 with 45,500 ms elapsed gives 120 - 45 = 75. A clock behind receivedAt
    // counts as zero elapsed, and the result never drops below zero.
    val left = (info.left - ((now - info.receivedAt) / 1000).coerceAtLeast(0)).coerceAtLeast(0)
    // All three axes must be present; otherwise coords stays empty and the whole coordinates block
    // and copy button are hidden.
    val hasCoords = info.x != null && info.y != null && info.z != null
    val coords = if (hasCoords) "${info.x} ${info.y} ${info.z}" else ""
    val accent = if (info.phase == "FIGHT") BossRed else BossGold
    // A boss is named before it appears, but the HP bar only makes sense while it is gathering or
    // fighting.
    val onStage = info.boss.isNotBlank() && (info.phase == "GATHERING" || info.phase == "FIGHT")

    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Центр: таймер, облик босса, HP, пока босс на арене, и его координаты.
        ExpPanel(Modifier.weight(1f).fillMaxHeight(), accent, highlighted = true, padding = 14.dp) {
            Column(
                Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Any phase other than the three listed, including an unknown one, falls through
                // to the next-boss caption.
                Text(
                    when (info.phase) {
                        "FIGHT" -> "Бой идёт, осталось"
                        "GATHERING" -> "Сбор гильдий, осталось"
                        "ANNOUNCED" -> "Босс появится через"
                        else -> "Следующий босс через"
                    },
                    color = CubeStyle.muted, fontSize = 11.sp, maxLines = 1,
                )
                Text(
                    bossClock(left),
                    color = accent, fontSize = 28.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                )
                // Weight gives this box all height left after the texts, so the model or caption
                // is centred in the remaining space.
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    if (info.boss.isNotBlank()) {
                        model(info.boss, 190)
                    } else {
                        Text(
                            "Какой это будет босс, станет известно перед появлением",
                            color = CubeStyle.muted, fontSize = CubeType.caption,
                        )
                    }
                }
                if (info.boss.isNotBlank()) {
                    Text(
                        "${expPokemonName(info.boss)}  ур. ${info.level}",
                        color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                    )
                    if (onStage) {
                        val shape = RoundedCornerShape(5.dp)
                        // hp is a fraction: 0.6 is mint, exactly 0.5 is gold because the checks
                        // are strict, and 0.2 is red.
                        val bar = when {
                            info.hp > .5 -> BossMint
                            info.hp > .2 -> BossGold
                            else -> BossRed
                        }
                        Box(
                            Modifier.fillMaxWidth().height(14.dp)
                                .clip(shape).background(Color(0x66000000), shape)
                                .border(1.dp, bar.copy(.6f), shape),
                        ) {
                            Box(
                                Modifier.fillMaxHeight()
                                    .fillMaxWidth(info.hp.toFloat().coerceIn(0f, 1f))
                                    .background(bar.copy(.9f), shape),
                            )
                        }
                        // The current value is the fraction times hpMax truncated to whole points,
                        // and US grouping commas become spaces: 0.5 of 1250000 reads "625 000 / 1
                        // 250 000". A hpMax of zero or less leaves only the percentage.
                        val abs = if (info.hpMax > 0) {
                            "${"%,d".format(Locale.US, (info.hp * info.hpMax).toLong()).replace(',', ' ')}" +
                                " / ${"%,d".format(Locale.US, info.hpMax).replace(',', ' ')}  "
                        } else ""
                        // The percentage truncates, so 0.999 shows 99%.
                        Text(
                            "Здоровье: $abs${(info.hp * 100).toInt()}%",
                            color = CubeStyle.text, fontSize = CubeType.caption, maxLines = 1,
                        )
                    }
                }
                if (hasCoords) {
                    val shape = RoundedCornerShape(8.dp)
                    Row(
                        Modifier.fillMaxWidth()
                            .clip(shape).background(Color(0xAA05090F), shape)
                            .border(1.dp, BossSky.copy(.5f), shape)
                            .padding(horizontal = 10.dp, vertical = 7.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CubeIcon("map-pin", BossSky, 14.dp)
                        Text(
                            "Координаты: $coords",
                            Modifier.weight(1f), color = BossSky, fontSize = 12.sp,
                            fontWeight = FontWeight.Bold, maxLines = 1,
                        )
                    }
                    // Копирует координаты в буфер обмена.
                    ExpButton(
                        if (copied) "Координаты скопированы" else "Скопировать координаты",
                        Modifier.fillMaxWidth(),
                        icon = "check",
                        false,
                        tint = if (copied) BossMint else BossSky,
                    ) {
                        // Copies the same coords string shown in the row above, then flips copied
                        // so the label and tint switch to the confirmed look.
                        class_310.method_1551().field_1774.method_1455(coords)
                        UiSounds.play(UiSounds.Kind.CONFIRM)
                        copied = true
                    }
                }
            }
        }

        // Правая колонка: правила понятным языком.
        Column(
            Modifier.width(300.dp).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Weight lets the rules panel fill the column height, and the inner weighted list
            // scrolls within it.
            ExpPanel(Modifier.weight(1f).fillMaxWidth(), BossMint, padding = 14.dp) {
                Column(
                    Modifier.fillMaxSize().padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("Как это работает", color = CubeStyle.text, fontSize = 12.sp,
                        fontWeight = FontWeight.Bold)
                    // Длинный список правил прокручивается.
                    Column(
                        Modifier.weight(1f).verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The numbers in these rules come from the current snapshot, so they
                        // follow whatever the server last reported.
                        rule(
                            "Нужно минимум ${info.needGuilds} гильдии, в каждой не меньше " +
                                "${info.needPlayers} игроков рядом с боссом, в радиусе ${info.zone} блоков."
                        )
                        rule(
                            "Сначала сбор: ${info.gatherMinutes} мин, босс неуязвим. Не собрались, " +
                                "и событие отменяется."
                        )
                        rule(
                            "Потом бой: ${info.fightMinutes} мин. Начать его можно, нажав R " +
                                "на боссе."
                        )
                        rule("Если рядом с боссом остался один участник вашей гильдии, " +
                            "урон не засчитывается.")
                        rule("Гильдии по местам получают опыт, репутацию и звёзды, " +
                            "а участники влияние и награды.")
                    }
                }
            }
        }
    }
}

@Composable
private fun rule(text: String) {
    // Each rule is a check mark beside text; the text takes the remaining width and wraps there.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top) {
        // The small top padding lines the icon up with the first line of wrapped text rather than
        // the row top.
        Box(Modifier.padding(top = 2.dp)) { CubeIcon("check", BossMint, 11.dp) }
        Text(text, Modifier.weight(1f), color = CubeStyle.text, fontSize = CubeType.caption)
    }
}
