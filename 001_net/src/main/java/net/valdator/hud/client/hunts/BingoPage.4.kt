/*
 * Renders the hunts bingo page. A tab header sits on top, followed by either an empty placeholder
 * or a row with a sidebar of four stacked panels, the board and a thin scroller. BingoPage derives
 * bonus and free-tile flags from the BingoBoard and passes them to BoardCavern. Sidebar reads a
 * once-a-second clock so its countdown stays current. BingoTabHeader is internal so it can be
 * reused, while the rest stays private.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.localSecond

// =====================================================================
// -- Full bingo-board page --
// =====================================================================

/**
 * The full 5x5 board page: a tab header at the very top (`< Destinations | Bingo`),
 * then the side column, the board and a scroller on the right.
 */
@Composable
private fun BingoPage(
    nav: HuntsNav,
    bingo: BingoBoard?,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // s.dp converts the numbers passed for padding and spacers, while the row gap and panel sizes
    // below use plain dp.
    val s = LocalS.current

    ExpScreen(modifier.fillMaxSize(), padding = s.dp(14)) {
        // Shared tab header -- "< Destinations | Bingo".
        BingoTabHeader(
            active = HuntsNav.GO_BINGO,
            onNav = { },
            onBack = onBack,
            accent = bingoAccent,
            modifier = Modifier.fillMaxWidth(),
        )

        Spacer(Modifier.height(s.dp(10)))
        // With no board, only the header, spacer and placeholder render, because return@ExpScreen
        // leaves the content lambda before the board row is built.
        if (bingo == null) {
            EmptyBingo()
            return@ExpScreen
        }

        // Which task is temporary bonus game and which tile is bingo free tile
        val bonus = if (bingo.bonusIndex in bingo.tiles.indices) bingo.tiles[bingo.bonusIndex] else null
        // A bonusIndex outside tiles.indices, such as -1, leaves bonus null, so the name falls
        // back to the fixed text and bonusDone is false.
        val bonusName = bonus?.name ?: "No bonus this run"
        val bonusDone = bonus?.done ?: false
        // The free middle applies only in easy mode with a full board of BINGO_TOTAL tiles, so a
        // partial tile list never gets it.
        val freeMid = bingo.easyMode && bingo.tiles.size == BINGO_TOTAL
        // Requiring !freeMid means the free-feat marking and the free middle are never both on at
        // once.
        val freeFeatTile = bingo.bonusIndex == BINGO_FREE_FEAT && !freeMid

        // Left = side column, Right = actual board with list scroller.
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The sidebar's fixed 190 dp and the scroller's fixed width leave all spare width to
            // BoardCavern through weight(1f).
            Sidebar(nav = nav, board = bingo, modifier = Modifier.width(190.dp))
            BoardCavern(
                bingo = bingo,
                freeMid = freeMid,
                freeFeatTile = freeFeatTile,
                bonusIndex = bingo.bonusIndex,
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )
            // Draws an empty zero-padding panel as the scroller track.
            ScrollerColumn()
        }
    }
}

/** The tab header: tabs hug their labels, right side = pagination slot. */
@Composable
internal fun BingoTabHeader(
    active: HuntsNav?,
    onNav: (HuntsNav) -> Unit,
    onBack: () -> Unit,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    val s = LocalS.current
    Row(
        modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(s.dp(2)),
    ) {
        // The Destinations tab is never shown active and its click calls onBack to leave the page.
        TabButton(icon = GuiCoreIcons.PAGE, label = "Destinations", active = false, onClick = onBack)
        // Bingo is the current page, so its tab is always active and its click does nothing.
        TabButton(icon = HuntsIcons.TROPHY, label = "Bingo", active = true, accent = accent) { }
        // The weighted spacer takes the free width and pushes PageStepper to the right edge.
        Spacer(Modifier.weight(1f))
        PageStepper()
    }
}

/** The thin scroller column beside the board. */
@Composable
private fun ScrollerColumn() {
    ExpPanel(Modifier.width(6.dp).fillMaxHeight(), padding = 0.dp) {}
}

// =====================================================================
// -- Widget shell (bottom-right) --
// =====================================================================
