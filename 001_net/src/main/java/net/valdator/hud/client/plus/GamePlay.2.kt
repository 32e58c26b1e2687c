/*
 * Renders the pick game screen from the shared GameClientState.pick snapshot. It shows a waiting
 * placeholder until data arrives and a celebration the first time a finished round is seen.
 * Otherwise it shows a top bar over a row of cards. PickPage picks the state, then PickBanner
 * (during play, with a countdown) or PickResultBar (after finish) draws the bar, and PickBoard
 * draws one card per slot. Card contents are revealed only after the round finishes; before that
 * only the player's own slot is marked, and pickCardText lays out the labelled text of ARMOR and
 * BONUS cards.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalFrame

/** Баннер во время игры: название + таймер. */
@Composable
private fun PickBanner(info: PickInfo) {
    // The accent from gameColor colours the panel edge and the game title.
    val accent = gameColor(info.game)
    val now = LocalFrame.current.value
    // The countdown is computed from whichever is later, the frame clock value or the system
    // clock.
    val left = info.leftNow(maxOf(now, System.currentTimeMillis()))
    // This is captured once per round key, so it keeps the remaining time from the first
    // composition of that round while left keeps shrinking. The floor of 1 means a round first
    // seen with 0 or negative time still gets a span of 1.
    val span = remember(info.key) { maxOf(info.left, 1L) }
    ExpPanel(Modifier.fillMaxWidth().height(78.dp), edge = accent, clipContent = true, radius = 14.dp) {
        Ref {
            Box(Modifier.fillMaxSize().save(G, "pickbar")) {
                Row(
                    Modifier.align(Alignment.CenterStart).save(G, "icon=icon"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(info.game, color = accent, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                    Text("  ·  очередь #${info.q}", color = gameInk, fontSize = 13.sp)
                }
                GameTimerPill(left, span, Modifier.align(Alignment.CenterEnd))
            }
        }
    }
}

/** Баннер результата вместо таймера. */
@Composable
private fun PickResultBar(info: PickInfo) {
    // waiting is checked first, so a pending result shows gold even if won is already true; a
    // settled loss falls through to red.
    val color = when {
        info.waiting -> gameGold
        info.won -> hintGreen
        else -> hintRed
    }
    ExpPanel(Modifier.fillMaxWidth().height(78.dp), edge = color, clipContent = true, radius = 14.dp) {
        Ref {
            Box(
                Modifier.fillMaxSize().save(G, "pickbar"),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    info.resultLine,
                    color = gameInk,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = expressionaFamily,
                    modifier = Modifier.save(G, "icon=icon").padding(horizontal = 14.dp),
                )
            }
        }
    }
}

/** Поле выбора: рамка с карточками-слотами в ряд. */
@Composable
private fun PickBoard(info: PickInfo, modifier: Modifier) {
    // Unselected, non-winning cards are outlined in this accent.
    val accent = gameColor(info.game)
    ExpPanel(modifier, radius = 14.dp) {
        Ref {
            Row(
                Modifier.fillMaxSize().padding(8.dp).save(G, "pickgrid"),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One card per slot from 0 to n minus 1; when n is zero the row stays empty.
                for (i in 0 until info.n) {
                    // Contents are capped at the first seven entries, and the value is null when
                    // openOf has nothing for this slot.
                    val opened = info.openOf(info.key, i)?.take(7)
                    val killed = info.emptyOf(info.key, i)
                    // when takes the first matching branch, so if myCell and winCell are the same
                    // slot, for example both 2, that card is outlined in gameInk rather than
                    // green.
                    val highlight = when (i) {
                        info.myCell -> gameInk
                        info.winCell -> hintGreen
                        else -> accent
                    }
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(12.dp))
                            .background(Brush.verticalGradient(listOf(cardTop, cardBottom)))
                            .border(2.dp, highlight, RoundedCornerShape(12.dp))
                            .save(G, "pickcard=${i + 1}"),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (info.finished) {
                            // A finished slot with no contents shows a gold cross when emptyOf
                            // marks it, otherwise a dim question mark.
                            if (opened.isNullOrEmpty()) {
                                Text(
                                    if (killed) "✕" else "?",
                                    color = if (killed) gameGold else gameInkDim,
                                    fontSize = if (killed) 24.sp else 18.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            } else {
                                // The variant is matched case-insensitively, so armor or Armor
                                // takes the ARMOR branch; any other variant falls through to the
                                // plain joined text.
                                when (info.variant.uppercase()) {
                                    "ARMOR", "BONUS" -> {
                                        // Раздельный слот «НАГРАДА»/«МОЯ БРОНЯ».
                                        val label = when (info.variant.uppercase()) {
                                            "ARMOR" -> "МОЯ БРОНЯ"
                                            else -> "НАГРАДА"
                                        }
                                        // Entries with a blank labelLine are dropped, and each
                                        // kept entry becomes a two-line string of label, then
                                        // name.
                                        val lines = opened.filter { it.labelLine.isNotBlank() }.map {
                                            "${it.labelLine}\n${it.name}"
                                        }
                                        Column(verticalArrangement = Arrangement.Center) {
                                            // Text is centred only when the slot holds exactly one
                                            // entry; with more entries it aligns to the start.
                                            pickCardText(lines, label, opened.size == 1)
                                        }
                                    }
                                    "ALL" -> Column(
                                        Modifier.fillMaxSize(),
                                        verticalArrangement = Arrangement.Center,
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                    ) {
                                        // For example, labels "A" and blank with names x and y
                                        // give a top line "A" and a bottom line "x + y", because
                                        // blank labels are skipped but every name is kept.
                                        Text(
                                            opened.mapNotNull { it.labelLine.ifBlank { null } }
                                                .joinToString(" + "),
                                            color = gameInkDim,
                                            fontSize = 11.sp,
                                            fontWeight = FontWeight.Bold,
                                        )
                                        Spacer(Modifier.height(4.dp))
                                        Text(
                                            opened.map { it.name }.joinToString(" + "),
                                            color = gameInk,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.ExtraBold,
                                            fontFamily = expressionaFamily,
                                            textAlign = TextAlign.Center,
                                        )
                                    }
                                    else -> Text(
                                        opened.joinToString(" + "),
                                        color = gameInk,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.ExtraBold,
                                        fontFamily = expressionaFamily,
                                        textAlign = TextAlign.Center,
                                    )
                                }
                            }
                        } else if (i == info.myCell) {
                            // Выбранная карта, пока игра идёт.
                            Text("$GEAR", color = gameInk, fontSize = 48.sp)
                        } else {
                            // While the round runs, every slot except the player's own shows only
                            // a question mark, so no contents leak before the finish.
                            Text("?", color = accent, fontSize = 52.sp, fontWeight = FontWeight.Black)
                        }
                    }
                }
            }
        }
    }
}

/** Подпись карты: метка и строки варианта. */
@Composable
private fun ColumnScope.pickCardText(lines: List<String>, label: String, center: Boolean) {
    // The label and every line share one alignment, chosen by the caller's center flag.
    val align = if (center) TextAlign.Center else TextAlign.Start
    Text(label, color = gameInkDim, fontSize = 10.sp, fontWeight = FontWeight.Bold,
        textAlign = align, modifier = Modifier.fillMaxWidth())
    Spacer(Modifier.height(3.dp))
    // Only the first line is smaller and dimmer, with a 2 dp gap after it; later lines use the
    // larger main ink colour.
    lines.forEachIndexed { i, s ->
        Text(
            s,
            color = if (i == 0) gameInkDim else gameInk,
            fontSize = if (i == 0) 10.sp else 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = align,
            modifier = Modifier.fillMaxWidth(),
        )
        if (i == 0) Spacer(Modifier.height(2.dp))
    }
}
