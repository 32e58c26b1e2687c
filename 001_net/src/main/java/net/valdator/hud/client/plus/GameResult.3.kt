/*
 * Renders the end-of-game result screens for Wordle, a block-picking game and Voltorb Flip through
 * one shared full-screen layout. Each public celebration function turns its game's info object
 * into a ResultKind, a headline, detail lines and a coin amount, then passes them to GameResult,
 * sometimes with a middle slot that draws the finished board. The slot composables run feedback
 * calls once per result inside remember and hand a new token to the board drawer. The primary
 * button sends a fixed request string through gameRequest, and the review button calls the
 * caller's onReview.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

/* ---------- reusable celebration overlay ---------- */

private enum class ResultKind { Win, Loss, Wait }

/**
 * Lays out a win, loss or waiting screen scaled to the available size, with the optional slot
 * between a left column (icon, headline, coin pill) and a right column (details and buttons). Both
 * side columns are shown only for Win and Loss. With Wait, only the slot and the top bar remain,
 * and buttons move to a centered row below, which appears only when primaryLabel is non-null.
 */
@Composable
private fun GameResult(
    kind: ResultKind,
    headline: String,
    details: List<String>,
    coins: Long,
    resultSlot: (@Composable () -> Unit)? = null,
    primaryLabel: String?,
    onClose: () -> Unit,
    secondaryLabel: String? = null,
    onSecondary: (() -> Unit)? = null,
) {
    // The accent colour tints the background gradient, the sky layer, the headline and the primary
    // button, so a single kind decides the whole palette.
    val col = when (kind) {
        ResultKind.Win -> DatXQ.Gold
        ResultKind.Loss -> DatXQ.Green
        ResultKind.Wait -> DatXQ.Blue
    }
    val icon = when (kind) {
        ResultKind.Win -> "🏆"
        ResultKind.Loss -> "💪"
        ResultKind.Wait -> "🧠"
    }
    // maxWidth and maxHeight drive every size below, so the screen scales with its container: at
    // cw = 1000dp the icon is 100sp, the headline 34sp and detail text 15sp.
    BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val cw = maxWidth
        val ch = maxHeight
        Box(
            Modifier.fillMaxSize()
                .background(Brush.verticalGradient(listOf(col.copy(0.40f), Color(0xFF0A1028), Color(0xFF070B1A))))
        )
        SkyGame(col.copy(0.85f), 0.06f, Modifier.fillMaxSize())
        DottedGame(DatXQ.Purple.copy(0.08f), 0.10f, Modifier.fillMaxSize())
        Column(Modifier.fillMaxWidth().padding(horizontal = cw * 0.02f)) {
            // The top bar gets onClose, so it is the only way out when a Wait result hides every
            // button.
            TopBarGame(cw, null, onClose)
            val showCelebration = kind != ResultKind.Wait
            // weight(1f) makes this row take the height left under the top bar and above the
            // optional bottom button row.
            Row(
                Modifier.fillMaxWidth().weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (showCelebration) {
                    Column(
                        Modifier.width(cw * 0.28f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(ch * 0.015f),
                    ) {
                        Text(
                            icon, fontSize = cw.value.sp * 0.10f, lineHeight = cw.value.sp * 0.19f,
                            modifier = Modifier.semantics { contentDescription = headline },
                        )
                        Text(headline, color = col, fontSize = (cw.value * 0.034f).sp, fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center, maxLines = 2)
                        // A pill appears only for a positive reward; zero or negative coins show
                        // nothing.
                        if (coins > 0) CoinPill("+$coins 🪙", cw)
                    }
                    Spacer(Modifier.width(cw * 0.03f))
                }
                if (resultSlot != null) resultSlot()
                if (showCelebration) {
                    if (!showCelebration) Spacer(Modifier.weight(1f))
                    Column(
                        Modifier.width(cw * 0.28f),
                        verticalArrangement = Arrangement.spacedBy(ch * 0.022f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        details.forEach { d ->
                            Text(d, color = Color(0xFFCBD5E1), fontSize = (cw.value * 0.015f).sp, textAlign = TextAlign.Center)
                        }
                        if (primaryLabel != null)
                            CapsuleButton(primaryLabel, col, cw * 0.24f, ch * 0.085f) { onClose() }
                        // The outlined secondary button needs both a label and a handler, so
                        // passing only one of them hides it.
                        if (secondaryLabel != null && onSecondary != null)
                            CapsuleButton(secondaryLabel, Color.Transparent, cw * 0.24f, ch * 0.085f, outline = true) { onSecondary() }
                    }
                }
            }
            if (!showCelebration && primaryLabel != null) {
                Spacer(Modifier.height(ch * 0.02f))
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    secondaryLabel?.let { label ->
                        val altAction = onSecondary
                        CapsuleButton(
                            label,
                            Color.Transparent,
                            cw * 0.24f,
                            ch * 0.075f,
                            outline = true,
                        ) {
                            // This path plays a click sound before the secondary action, and it
                            // tolerates a null handler: the button still appears and only the
                            // sound plays.
                            play("ui.click")
                            altAction?.invoke()
                        }
                        Spacer(Modifier.width(cw * 0.03f))
                    }
                    CapsuleButton(primaryLabel, col, cw * 0.24f, ch * 0.075f) { onClose() }
                }
            }
        }
    }
}

/**
 * Draws the decorative background and a content column of width cw * width anchored to the right
 * edge, padded 3% of cw on each side. A horizontal darkening gradient starts at 45% of the width.
 */
@Composable
private fun MGFrame(cw: Dp, ch: Dp, width: Float, content: @Composable ColumnScope.() -> Unit) {
    Box(Modifier.fillMaxSize()) {
        Box(
            Modifier.fillMaxSize().align(Alignment.CenterEnd)
                .background(Brush.horizontalGradient(listOf(Color.Transparent, Color(0xFF0A1028).copy(0.6f)), startX = with(LocalDensity.current) { cw.toPx() } * 0.45f))
        )
        SkyGame(DatXQ.Gold.copy(0.6f), 0.05f, Modifier.fillMaxSize())
        DottedGame(DatXQ.Purple.copy(0.07f), 0.10f, Modifier.fillMaxSize())
        Column(
            Modifier.fillMaxHeight().width(cw * width)
                .padding(start = cw * 0.03f, end = cw * 0.03f)
                .align(Alignment.CenterEnd),
            verticalArrangement = Arrangement.spacedBy(ch * 0.014f),
            content = content,
        )
    }
}

/* ============================ 2) WORDLE ============================ */

private fun wordleColor(ch: Char, target: String, idx: Int): GState = when {
    target[idx] == ch -> GState.GREEN
    ch in target -> GState.YELLOW
    else -> GState.GRAY
}

@Composable
private fun WordleCelebrationLambda1(kind: ResultKind, info: WordleInfo) {
    // A loss shows the hidden word. A win shows the last guessed row, falling back to info.word
    // when there are no rows.
    val word = if (!info.won) info.word else info.rows.lastOrNull()?.word
        ?: info.word
    // Keyed on the word and the row count, the feedback calls run once per distinct result instead
    // of on every recomposition. Each new Any() makes the finale grid see a changed trigger.
    val flipTrigger = remember(info.word, info.rows.size) {
        MGFeedback.spawnResultFlip(info)
        // Celebration is requested for Win and Loss alike; only Wait suppresses it.
        MGFeedback.celebrateResult(kind != ResultKind.Wait)
        Any()
    }
    WordleFinaleGrid(word, flipTrigger)
}

/* ============================ 3) PICK LAB (blocks) ============================ */

@Composable
private fun PickCelebrationLambda1(info: PickInfo) {
    // Keyed on progress and outcome, the feedback fires once per distinct result.
    val flipTrigger = remember(info.completed, info.rounds, info.won) {
        MGFeedback.spawnResultFlip(info)
        // Celebrates only a full run: with 3 rounds, completed = 3 passes and 2 does not, and
        // rounds = 0 never passes.
        MGFeedback.celebrateResult(info.rounds > 0 && info.completed >= info.rounds)
        Any()
    }
    PickFinaleBlocks(info, flipTrigger)
}

/* ============================ 4) VOLTORB FLIP ============================ */

