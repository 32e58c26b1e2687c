/*
 * Shows DailyContent and sends a daily.refresh request through PlusUiRouter every five seconds
 * while composed. DailyContent renders the daily-quest screen from DailyClientState.info: a
 * gradient backdrop with particles, then a fixed 980×644 dp column with a header (titles, a reset
 * countdown pill and a close button), then either a loading placeholder while that info is null,
 * or a row of equal-width quest slots above a reward summary bar. The row walks info.count slots,
 * drawing a QuestCard where info.quests has an entry at that index and an EmptyQuest dashed
 * outline with a lock otherwise. QuestCard and RewardBar both switch between the gold and accent
 * colors from the quest's done flag or the day's rewarded flag, so finished items read green and
 * pending ones gold.
 */
package net.valdator.hud.client.plus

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
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlinx.coroutines.delay

import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalSecond
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.StatBar
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.minecraft.class_310
import kotlin.math.max

class DailyQuestScreen : PlusScreenBase() {
    @Composable
    override fun content() {
        // Ask the server for fresh daily data every few seconds while the screen is open.
        LaunchedEffect(Unit) {
            while (true) {
                // The delay comes first, so opening sends nothing at once, and the loop stops only
                // when leaving composition cancels it.
                delay(5000)
                val o = JsonObject()
                o.addProperty("a", "daily.refresh")
                PlusUiRouter.send(o)
            }
        }
        DailyContent()
    }
}

private val DailyGold = Color(0xFFFFC34A)
private val DailyAccent = Color(0xFF55E6A5)

@Composable
fun DailyContent() {
    // Setting defaultFontFamily here makes every Text below use the minecraft font without passing
    // it one by one.
    MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
        // The first and last gradient stops are the same color, so the backdrop is darker at
        // the top and bottom edges than in the middle.
        Box(
            modifier = Modifier.fillMaxSize()
                .background(Brush.verticalGradient(
                    listOf(
                        Color(0xCC05070B),
                        Color(0xB0090D12),
                        Color(0xCC05070B)
                    )
                ))
        ) {
            AmbientParticles(DailyAccent, 30)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // A null value means the data is not loaded yet; it is read once so the header
                // and the body see the same snapshot during this composition even if the state
                // changes part-way.
                val info = DailyClientState.info
                Column(
                    modifier = Modifier.width(980.dp).height(644.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CubeIcon("quest", DailyGold, 30.dp)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = "ЕЖЕДНЕВНЫЕ ЗАДАНИЯ",
                                color = CubeStyle.text,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1
                            )
                            Text(
                                text = "Выполните все задания дня и получите награду",
                                color = CubeStyle.muted,
                                fontSize = CubeType.caption,
                                maxLines = 1
                            )
                        }
                        // Copying info into a local val lets the null check smart-cast i1 for
                        // the resetNow call.
                        val i1 = info
                        if (i1 != null) {
                            // The larger of the LocalSecond value and the wall clock goes to
                            // resetNow, so a stale LocalSecond value can never be earlier than
                            // the current time.
                            val now = LocalSecond.current.value
                            Pill(
                                text = "Обновление через " +
                                        fmtClock(i1.resetNow(max(now, System.currentTimeMillis()))),
                                tint = DailyAccent, icon = "clock", glow = true
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        // The click sound plays before method_1507(null), so the sound starts
                        // while the screen is still open.
                        CubeButton("Закрыть", icon = "close", onClick = {
                            UiSounds.play(UiSounds.Kind.CLICK)
                            // Close the current screen
                            class_310.method_1551().method_1507(null)
                        })
                    }
                    val i2 = info
                    // When info is null, the loading text takes the weighted space, so the
                    // header keeps its place and no reward bar is drawn.
                    if (i2 == null) {
                        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                            Text(
                                text = "Загружаем задания…",
                                color = CubeStyle.muted,
                                fontSize = 11.sp
                            )
                        }
                    } else {
                        // Weight 1f gives this row all the height left after the 48 dp header,
                        // the 10 dp gaps and the reward bar.
                        Row(
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The slot count comes from info.count rather than the list size, so
                            // a count of 3 with two quests gives two cards and one empty slot, and
                            // quests past count are not shown. Every card and placeholder has
                            // weight 1f, so the slots share the width equally.
                            for (i in 0 until i2.count) {
                                val quest = i2.quests.getOrNull(i)
                                if (quest != null) QuestCard(quest, Modifier.weight(1f).fillMaxHeight())
                                else EmptyQuest(Modifier.weight(1f).fillMaxHeight())
                            }
                        }
                        // RewardBar gets the same snapshot as the cards, so the reward matches
                        // the quests shown.
                        RewardBar(i2)
                    }
                }
            }
        }
    }
}

@Composable
private fun QuestCard(quest: DailyQuestInfo, modifier: Modifier) {
    // Done quests use the accent color and others gold; this one value drives the gradient, pill,
    // title and progress bar.
    val color = if (quest.done) DailyAccent else DailyGold
    ExpPanel(modifier, rarity = color, glow = true, cut = 14.dp) {
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(color.copy(alpha = 0.20f), Color.Transparent))))
        Column(
            Modifier.fillMaxSize().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Pill(if (quest.done) "Выполнено" else "В процессе", color, icon = if (quest.done) "check" else "clock", compact = true)
            Box(Modifier.size(240.dp, 220.dp), contentAlignment = Alignment.Center) {
                // The native item is drawn only for a non-empty item string and is keyed by quest
                // id, while the fixed 240 by 220 box keeps card layouts aligned even when no item
                // is shown.
                if (quest.item.isNotEmpty()) NativeItem("quest-${quest.id}", quest.item, 170.dp)
            }
            Text(
                quest.title,
                color = color,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                quest.desc,
                color = CubeStyle.text,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
            )
            // The weighted spacer pushes the progress bar to the bottom of the card whatever the
            // title and description heights are.
            Spacer(Modifier.weight(1f))
            StatBar(
                "Прогресс",
                if (quest.target <= 0) 0f else quest.progress.toFloat() / quest.target,
                "${quest.progressText} / ${quest.targetText}",
                color,
            )
        }
    }
}

@Composable
private fun EmptyQuest(modifier: Modifier) {
    // Пустой слот: пунктирный контур.
    ExpPanel(modifier, cut = 14.dp) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(18.dp)
                    .drawBehind {
                        // The outline is built from short line segments drawn in the panel stroke
                        // color, 3dp thick.
                        val stroke = 3.dp.toPx()
                        val s = Size(size.width, size.height)
                        // Sides 0 and 1 are the top and bottom edges at y 0 and full height; sides
                        // 2 and 3 are the left and right edges at x 0 and full width.
                        for (side in 0..3) {
                            // Top and bottom run along the width, left and right along the height.
                            val limit = if (side < 2) s.width else s.height
                            var x = 0f
                            while (x < limit) {
                                // Each dash is 10dp long but is cut to the space left, so on a
                                // 205px side with 1px per dp the dash at 200 is only 5px.
                                val len = minOf(10.dp.toPx(), limit - x)
                                val a = when (side) {
                                    0 -> Offset(x, 0f); 1 -> Offset(x, s.height)
                                    2 -> Offset(0f, x); else -> Offset(s.width, x)
                                }
                                val b = when (side) {
                                    0 -> Offset(x + len, 0f); 1 -> Offset(x + len, s.height)
                                    2 -> Offset(0f, x + len); else -> Offset(s.width, x + len)
                                }
                                drawLine(CubeStyle.panelStroke, a, b, stroke)
                                // Stepping 20dp after a 10dp dash leaves a 10dp gap, giving dashes
                                // at 0, 20, 40 and so on.
                                x += 20.dp.toPx()
                            }
                        }
                    },
            )
            // The icon, an 8 dp gap and the caption are stacked and centered horizontally, as
            // one group in the middle of the slot.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                CubeIcon("lock", tint = CubeStyle.muted, size = 40.dp)
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Задание появится позже",
                    color = CubeStyle.muted,
                    fontSize = 11.sp
                )
            }
        }
    }
}

@Composable
private fun RewardBar(info: DailyInfo) {
    // Completion is counted from the quests list, while the pill's total comes from info.count.
    val done = info.quests.count { it.done }
    // The bar turns to the accent color only after the day's reward has been received, not merely
    // when every quest is done.
    val color = if (info.rewarded) DailyAccent else DailyGold
    ExpPanel(Modifier.fillMaxWidth().height(86.dp), rarity = color, cut = 14.dp) {
        Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(color.copy(alpha = 0.18f), Color.Transparent))))
        Row(
            Modifier.fillMaxSize().padding(horizontal = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CubeIcon(if (info.rewarded) "check" else "wallet", color, size = 38.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    if (info.rewarded) "Награда за сегодня уже получена"
                    else "Награда за выполнение всех заданий",
                    color = color,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                // The reward line is left out entirely when the text is blank, so the column keeps
                // its other two lines.
                if (info.reward.isNotBlank())
                    Text(
                        info.reward,
                        color = CubeStyle.text,
                        fontSize = 10.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                Text(
                    "За каждое задание вы также получаете опыт боевого пропуска: от ${info.bpMin} до ${info.bpMax}",
                    color = CubeStyle.muted,
                    fontSize = 9.sp,
                    maxLines = 1,
                )
            }
            // Once the reward is received the pill shows a fixed label instead of the
            // done-of-count tally, e.g. 2 of 3 before that.
            Pill(
                if (info.rewarded) "Получено" else "Выполнено $done из ${info.count}",
                color,
                compact = true,
            )
        }
    }
}
