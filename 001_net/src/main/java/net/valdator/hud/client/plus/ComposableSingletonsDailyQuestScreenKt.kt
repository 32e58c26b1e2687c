/*
 * Holds two reusable composable bodies for the daily quests screen: a full-screen panel and a
 * centered locked-slot message. The panel draws a gradient backdrop and particles, then a fixed
 * 980×644 dp column. The column has a header row with titles, a reset countdown pill and a close
 * button, then either a loading message or the quest cards and reward bar. Both the header and the
 * body depend on one read of DailyClientState.info, which stays null until quest data is
 * available.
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
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.LocalSecond
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType
import net.minecraft.class_310
import kotlin.math.max

/**
 * Each composable body is stored once in a field, so every use shares the same instance instead of
 * building a new lambda.
 */
internal object `ComposableSingletons$DailyQuestScreenKt` {
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$1645484258`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1645484258, false,
        @Composable {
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
                    // Info is read once here, so the header and the body see the same snapshot
                    // during this composition even if the state changes part-way.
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
                                // Every card and placeholder has weight 1f, so the three slots
                                // share the width equally. With one quest, repeat(2) adds two
                                // placeholders. With four quests, repeat(-1) runs zero times and
                                // all four cards share the row.
                                for (q in i2.quests) QuestCard(q, Modifier.weight(1f).fillMaxHeight())
                                // Fill the row up to three slots with placeholders
                                repeat(3 - i2.quests.size) { EmptyQuest(Modifier.weight(1f).fillMaxHeight()) }
                            }
                            // RewardBar gets the same snapshot as the cards, so the reward matches
                            // the quests shown.
                            RewardBar(i2)
                        }
                    }
                }
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The BoxScope parameter is ignored, and the message is centered by its own fillMaxSize box
     * instead of the caller's alignment.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$1378472831`: Function3<BoxScope, Composer, Int, Unit> = composableLambdaInstance(
        1378472831, false,
        @Composable { _: BoxScope ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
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
    ) as Function3<BoxScope, Composer, Int, Unit>
}
