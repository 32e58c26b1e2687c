package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlin.comparisons.minOf
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

private val lineColors = listOf(Color(0xFFFF6B6B), Color(0xFFFF9A3C), Color(0xFF55E6A5), Color(0xFF62D2FF), Color(0xFFB58CFF))

/**
 * Maps end-of-game reason codes to Russian labels; any unrecognised code gives an empty label.
 */
private fun voltorbReason(reason: String) = when (reason) {
    "CASHED_OUT" -> "Вы забрали монеты"
    "DUEL_WON" -> "Победа в дуэли"
    "TIMEOUT" -> "Время вышло"
    "BOMB" -> "Вы наткнулись на Voltorb"
    "FORFEIT" -> "Вы сдались"
    "CLEARED" -> "Все множители открыты!"
    else -> ""
}

@Composable
fun VoltorbPage() {
    // Until the game state exists, only a loading message is shown and nothing below runs.
    val info = GameClientState.voltorb ?: return GameWaiting("Загружаем игру…")
    // The memo flag lives here so that the board panel and the side column share one value; the
    // side column changes it only through the callback.
    val memo = remember { mutableStateOf(false) }
    // Set only by the celebration's callback and kept across recompositions, so the finished board
    // stays on screen after the player chooses to review it.
    val review = remember { mutableStateOf(false) }
    // A finished game shows the celebration until the player opts to review the board.
    if (info.finished && !review.value) {
        VoltorbCelebration(info) { review.value = true }
        return
    }
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // The board panel has a fixed 626 dp width, and the side column takes all remaining width
        // through its weight.
        ExpPanel(Modifier.width(626.dp).fillMaxHeight(), Color(0xFFFF6B6B), false, 14.dp) { voltorbPagePanel(info, memo) }
        // A finished game swaps the interactive side controls for the result column.
        if (info.finished) VoltorbResult(info, Modifier.weight(1f).fillMaxHeight())
        else VoltorbSide(info, memo.value, { memo.value = it }, Modifier.weight(1f).fillMaxHeight())
    }
}

/*
 * Draws one Voltorb Flip tile. A hidden tile is a clickable purple card that sends a click request
 * carrying its index and memo flag, and it is disabled once the game is finished. A revealed tile
 * shows either a Voltorb model for value zero or a coloured multiplier, with a heavier border when
 * the player revealed it.
 */
/** Voltorb Flip face-up multipliers and their colours. */
private val multiplierColors = mapOf(
    0 to Color(0xFFFF5252),
    1 to Color(0xFF64B5F6),
    2 to Color(0xFF66BB6A),
    3 to Color(0xFFFFB300),
)

@Composable
private fun VoltorbCellView(index: Int, cell: VoltorbCell, finished: Boolean, memo: Boolean, side: Dp) {
    val shape = RoundedCornerShape(10.dp)
    if (!cell.open) {
        ExpCard(
            modifier = Modifier.size(side), fill = Color(0xFF8A6BC8),
            enabled = !finished, padding = 10.dp,
            onClick = remember(index, memo) {
                {
                    gameRequest("mg.voltorb.click") {
                        addProperty("index", index); addProperty("memo", memo)
                    }
                }
            },
        ) { voltorbCellContent(cell, side.value) }
        // Returning here keeps hidden tiles from drawing the revealed face below.
        return
    }
    val bomb = cell.value == 0
    // Zero takes the bomb colour before the map is consulted, and values without a map entry (e.g.
    // 5) fall back to CubeStyle.text.
    val color = if (bomb) Color(0xFFFF5470) else (multiplierColors[cell.value] ?: CubeStyle.text)
    // Once the game is over, dim the cells the player didn't reveal.
    val modifier = Modifier.size(side)
        .alpha(if (finished && !cell.byPlayer) 0.75f else 1f)
        .background(color.copy(alpha = 0.18f), shape)
        .border(if (cell.byPlayer) 3.dp else 1.dp,
            color.copy(alpha = if (cell.byPlayer) 1f else 0.6f), shape)
    Box(modifier, contentAlignment = Alignment.Center) {
        // The index-based key gives each bomb its own model, sized to 74% of the tile (60dp gives
        // 44.4dp).
        if (bomb) NativePokemon("vc-$index", "cobblemon:voltorb", side * 0.74f, scale = 24f)
        else Text("×${cell.value}", color = color, fontSize = 24.sp, fontWeight = FontWeight.Bold)
    }
}

/*
 * Draws parts of the Voltorb game screen in Compose: a square hint tile showing a row or column's
 * point sum and bomb count, a side panel, and a result panel coloured by how the round ended. The
 * side panel holds no state of its own. The caller owns the memo flag, passes it down to
 * VoltorbSideContent and receives changes through setMemo.
 */
// Row/column hint: point sum on top, bomb count below.
@Composable
private fun HintTile(color: Color, points: Int, bombs: Int, side: Dp) {
    // One shape serves both the fill and the outline so their rounded corners line up.
    val shape = RoundedCornerShape(10.dp)
    // The tile is a fixed side-by-side square. It is filled with the colour at 16% alpha and
    // outlined with it at 80%, so it is lightly tinted but has a strong edge.
    Column(
        modifier = Modifier
            .size(side)
            .background(color.copy(alpha = 0.16f), shape)
            .border(2.dp, color.copy(alpha = 0.8f), shape),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            points.toString(),
            color = CubeStyle.text,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        Spacer(Modifier.height(2.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            CubeIcon("zap", Color(0xFFFF6B6B), 12.dp)
            Spacer(Modifier.width(3.dp))
            Text(
                bombs.toString(),
                color = Color(0xFFFF8A8A),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}

/**
 * Wraps the side content in an ExpPanel tinted with gameAccent and padded 14.dp.
 */
@Composable
private fun VoltorbSide(info: VoltorbInfo, memo: Boolean, setMemo: (Boolean) -> Unit, modifier: Modifier) {
    ExpPanel(modifier, gameAccent, padding = 14.dp) {
        voltorbSidePanelContent(info, memo, setMemo, this)
    }
}

@Composable
private fun VoltorbResult(info: VoltorbInfo, modifier: Modifier) {
    // Only these three reason strings count as a win. For example, "CASHED_OUT" gives won = true
    // and hintGreen, while any other reason gives false and hintRed.
    val won = info.reason == "CLEARED" || info.reason == "CASHED_OUT" || info.reason == "DUEL_WON"
    val color = if (won) hintGreen else hintRed
    ExpPanel(modifier, color, true, 14.dp) {
        VoltorbResultContent(color, won, info)
    }
}

/*
 * Draws a 5×5 Voltorb board, centered and sized to fit the constraints, with a hint tile ending
 * each row and a last row of column hints. Cells come from a flat row-major list, and hints come
 * in pairs per line from rows and cols.
 */

@Composable
private fun BoxWithConstraintsScope.voltorbBoard(info: VoltorbInfo, memoDelegate: MutableState<Boolean>) {
    // Example: 400×500dp gives min(60, 76.7), so cells are 60dp.
    val gap = 8.dp
    // 5 cells plus one hint column/row per axis, separated by 5 gaps
    val cell = minOf(
        (maxWidth - gap * 5) / 6,
        (maxHeight - gap * 5) / 6
    )

    Column(
        Modifier.align(Alignment.Center),
        verticalArrangement = Arrangement.spacedBy(gap)
    ) {
        for (r in 0..4) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top
            ) {
                for (c in 0..4) {
                    // For example, r=2 and c=3 give index 13.
                    val i = r * 5 + c
                    val it = info.cells.getOrNull(i)
                    // A missing cell leaves a same-sized blank, so the grid keeps its shape.
                    if (it == null)
                        Spacer(Modifier.size(cell))
                    else
                        VoltorbCellView(i, it, info.finished, memoDelegate.value, cell)
                }

                // Line r reads the pair at 2r and 2r+1, defaulting to 0.
                HintTile(
                    lineColors[r],
                    info.rows.getOrElse(r * 2) { 0 },
                    info.rows.getOrElse(r * 2 + 1) { 0 },
                    cell
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top
        ) {
            for (c in 0..4) {
                HintTile(
                    lineColors[c],
                    info.cols.getOrElse(c * 2) { 0 },
                    info.cols.getOrElse(c * 2 + 1) { 0 },
                    cell
                )
            }

            // Fills the corner so the column hints line up under the cells.
            Spacer(Modifier.size(cell))
        }
    }
}

/*
 * Builds parts of a Compose puzzle page: a panel that fills its parent and passes its constraints
 * on, a cell that paints a gradient tile with a mark on top, and a helper that writes a cell index
 * and memo flag into a JSON request. Boolean MutableState holders are read and written only
 * through small wrapper functions.
 */

private fun readMemo(memo: MutableState<Boolean>): Boolean = memo.value

private fun writeMemo(memo: MutableState<Boolean>, value: Boolean) {
    memo.value = value
}

private fun readReview(review: MutableState<Boolean>): Boolean = review.value

private fun writeReview(review: MutableState<Boolean>, value: Boolean) {
    review.value = value
}

private fun onMemoChanged(memo: MutableState<Boolean>, value: Boolean) = writeMemo(memo, value)

/**
 * Fills the parent inside 14.dp padding and passes the BoxWithConstraints scope itself, so the
 * callee can read the measured maximum width and height.
 */
@Composable
private fun BoxScope.voltorbPagePanel(info: VoltorbInfo, memo: MutableState<Boolean>) =
    BoxWithConstraints(Modifier.fillMaxSize().padding(14.dp)) { voltorbBoard(info, memo) }

/**
 * Gson's addProperty replaces an existing key, so reusing one request object keeps only the latest
 * index and memo flag.
 */
private fun voltorbCellRequest(index: Int, memo: Boolean, gameRequest: JsonObject) {
    gameRequest.addProperty("i", index)
    gameRequest.addProperty("memo", memo)
}

@Composable
private fun BoxScope.voltorbCellContent(cell: VoltorbCell, side: Float) {
    // Drawn first, so the centered box below paints over this gradient.
    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(
                        Color(0xFF2A1F46),
                        Color(0xFF14102A)
                    ),
                ),
            )
    )
    // For example, mark 3 shows "2", coloured by multiplierColors[2] when that entry exists.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // mark 0 shows "?", 1 the bomb icon, higher marks the value mark - 1
        when (cell.mark) {
            0 -> Text("?", color = CubeStyle.muted.copy(alpha = 0.6f), fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // Icon size follows the cell side: a side of 60 gives a 30.dp icon.
            1 -> CubeIcon("zap", Color(0xFFFF6B6B), (side * 0.5f).dp)
            else -> Text(
                (cell.mark - 1).toString(),
                color = multiplierColors[cell.mark - 1] ?: CubeStyle.text,
                fontSize = 26.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}

/*
 * Renders a single-row card body that shows the boolean memo flag through the icon tint and the
 * headline, with a fixed hint line underneath.
 */
/** Содержимое карточки режима заметок: иконка, статус режима и подсказка. */
@Composable
private fun BoxScope.VoltorbMemoCard(memo: Boolean) {
    // As a BoxScope extension this must be called inside a Box; fillMaxSize lets the row span the
    // whole box, and vertical centering keeps the icon level with the two-line text block.
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Иконка подсвечивается, когда режим заметок включён.
        CubeIcon("edit", if (memo) Color(0xFFB58CFF) else CubeStyle.muted, 16.dp)
        // Fixed 8 dp gap between the 16 dp icon and the text column.
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the column all the width left after the icon and spacer, so long text
        // is cut at the card edge.
        Column(modifier = Modifier.weight(1f)) {
            // Only this headline changes with memo, and maxLines = 1 keeps it to one line.
            Text(
                if (memo) "Режим заметок включён" else "Режим заметок выключен",
                color = CubeStyle.text,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // The hint is the same in both states.
            Text(
                "Клик по карточке помечает её",
                color = CubeStyle.muted,
                fontSize = 9.sp,
                maxLines = 1,
            )
        }
    }
}

/*
 * Renders the Voltorb mini-game side panel from a VoltorbInfo snapshot and sends the cash-out
 * request when its bottom button is pressed. The duel flag switches three parts together: an
 * opponent pill, the right-hand figure (opponent progress instead of balance) and the bottom
 * button (surrender instead of cash-out). The caller owns the memo state. The panel only reads
 * memo and reports the flipped value through setMemo, so the card changes only after the caller
 * recomposes with the new value.
 */
// Side panel content: level and mode pills, coins at stake, progress figures,
// the memo card and the cash-out or surrender button.
@Composable
private fun voltorbSidePanelContent(info: VoltorbInfo, memo: Boolean, setMemo: (Boolean) -> Unit, expPanel: BoxScope) {
    // fillMaxSize gives the Column a bounded height, so the weighted Spacer near the end can take
    // all leftover space and pin the action button to the bottom edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Pills run left to right with 6 dp gaps. The level pill is always shown, while the duel
        // and event pills appear only when their flags are set, and both can appear together.
        Row(
            Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            net.valdator.hud.client.expedition.Pill("Уровень " + info.level, gameAccent, icon = "star")
            if (info.duel) {
                Pill("Дуэль: " + info.opponent, gameGold, icon = "users")
            }
            if (info.event) {
                Pill("Событие", gameGold, icon = "star")
            }
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Монеты на кону", color = CubeStyle.muted, fontSize = CubeType.caption)
            Text(
                text = info.coins.toString(),
                color = gameGold,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        // Each half gets weight 1f, so the two figures split the row width evenly whichever second
        // figure is chosen.
        Row(
            Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text("Открыто", color = CubeStyle.muted, fontSize = CubeType.caption)
                Text(text = info.flipped.toString(), color = CubeStyle.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            if (info.duel) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // This label is long for half a row, so it may wrap to a second line and push
                    // its value down.
                    Text("Множителей у соперника", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 2)
                    Text(
                        text = info.opponentProgress.toString(),
                        color = Color(0xFFFF7ACB),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            } else {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("Баланс", color = CubeStyle.muted, fontSize = CubeType.caption)
                    Text(
                        text = info.balance.toString(),
                        color = CubeStyle.text,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
        // isNotBlank hides the pill for an empty stake and for a whitespace-only one.
        if (info.stake.isNotBlank()) {
            Pill("Ставка " + info.stake, gameGold, icon = "money")
        }

        // A tap passes the negated memo to setMemo. If memo is false, a tap requests true, and
        // after recomposition the card renders compact and its content is drawn with memo true.
        ExpCard(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp),
            color = Color(0xFFB58CFF),
            compact = memo,
            radius = 10.dp,
            onClick = { setMemo(!memo) },
        ) {
            VoltorbMemoCard(memo)
        }

        // Fixed help text that is cut with an ellipsis after five lines on narrow panels.
        Text(
            "Числа у строк и столбцов — сумма множителей и количество Voltorb. Откройте все карточки ×2 и ×3, не наткнувшись на Voltorb.",
            color = CubeStyle.muted,
            fontSize = 9.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 5,
        )
        Spacer(Modifier.weight(1f))
        // Both branches send the same "mg.voltorb.cash" request. They differ only in label, icon,
        // colour and whether the button can be disabled.
        if (info.duel) {
            ExpButton(
                "Сдаться",
                Modifier
                    .fillMaxWidth(),
                icon = "close",
                danger = true,
                height = 38.dp,
                onClick = { gameRequest("mg.voltorb.cash") },
            )
        } else {
            // The button is disabled at zero coins, so a solo player cannot cash out nothing. With
            // 120 coins the label reads "Забрать 120 монет". The surrender button has no such
            // guard and is always enabled.
            ExpButton(
                "Забрать " + info.coins + " монет",
                Modifier
                    .fillMaxWidth(),
                icon = "money",
                enabled = info.coins > 0,
                height = 38.dp,
                accent = gameGold,
                onClick = { gameRequest("mg.voltorb.cash") },
            )
        }
    }
}

/*
 * Draws the end-of-round screen for the Voltorb minigame inside a BoxScope: a faded backdrop in
 * the result colour, then a centred column with a status pill, an icon, the reason text, level and
 * flip counts, and either a coin payout or duel details. The only action is the bottom button,
 * which passes "mg.voltorb.done" to gameRequest.
 */
@Composable
private fun BoxScope.VoltorbResultContent(color: Color, won: Boolean, info: VoltorbInfo) {
    // The gradient box is drawn first so the column on top stays readable; it fades from the
    // colour at 20% alpha to transparent.
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(color.copy(alpha = 0.2f), Color.Transparent))),
    )
    Column(
        Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // won picks both this label and the icon below, so the two always agree.
        Pill(if (won) "Успех" else "Неудача", color, pad = true)
        Spacer(Modifier.height(24.dp))
        CubeIcon(if (won) "trophy" else "zap", color, 76.dp)
        Spacer(Modifier.height(12.dp))
        Text(
            voltorbReason(info.reason),
            color = color,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(10.dp))
        Text("Уровень ${info.level} · открыто ${info.flipped}", color = CubeStyle.text, fontSize = 11.sp)
        // Solo rounds show coins, and duel rounds show the opponent and stake instead, never both.
        if (!info.duel) {
            // Hitting a bomb forfeits the collected coins
            val payout = if (info.reason == "BOMB") 0L else info.coins
            // For example, coins 150 with reason "BOMB" gives payout 0 and the muted no-winnings
            // line, and any payout of zero or below is shown the same way.
            Text(
                if (payout > 0L) "Выигрыш: +$payout монет" else "Выигрыша нет",
                color = if (payout > 0L) gameGold else CubeStyle.muted,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            Text(
                "Соперник: ${info.opponent}${if (info.stake.isNotBlank()) " · ставка ${info.stake}" else ""}",
                color = CubeStyle.muted,
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
        }
        // The weighted spacer takes the leftover height, which pins the button to the bottom of
        // the padded column.
        Spacer(Modifier.weight(1f))
        ExpButton("Продолжить", Modifier.fillMaxWidth(), icon = "check", height = 40.dp, tint = color) {
            gameRequest("mg.voltorb.done")
        }
    }
}
