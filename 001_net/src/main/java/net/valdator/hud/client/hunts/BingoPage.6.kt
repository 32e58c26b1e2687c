/*
 * Shows a modal dialog for one bingo board cell: a dimmed full-screen backdrop holding a
 * fixed-size panel with a tinted icon strip, the cell's name, description, progress bar and
 * counts, and a row of reward chips. Small helpers turn a prize type string into an icon name and
 * a tint, and format large counts. The passed nav object is the only way out: the modal calls it
 * to dismiss or to go to the cell's location.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpCloseButton
import net.valdator.hud.client.expedition.ExpIcon
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.ExpProgressBar
import net.valdator.hud.client.expedition.expGold
import net.minecraft.world.item.Items
import kotlin.math.max

/**
 * Completion colour, used for finished cells.
 */
private val Good = Color(0xFF63E6BE)

/**
 * Holds no state of its own, so every value shown comes from the board and cell passed in.
 */
@Composable
fun CellModal(nav: HuntsNav, board: BingoBoard, cell: HuntTarget) {
    // A completed cell takes the green completion tint instead of its per-target colour.
    val tint = if (cell.completed) Good else targetColor(cell)
    // Clicking the dimmed backdrop dismisses; the empty clickable on the panel swallows clicks inside it
    Box(Modifier.fillMaxSize().background(Color(0xD903050A)).clickable { nav.dismiss() }, contentAlignment = Alignment.Center) {
        ExpPanel(Modifier.width(600.dp).height(380.dp).clickable { }, tint, true, 16.dp) {
            Row(Modifier.fillMaxSize()) {
                Box(Modifier.width(120.dp).fillMaxHeight().background(tint), contentAlignment = Alignment.Center) {
                    ExpIcon(cell.icon, Color(0xFF111112), 44)
                }
                Column(Modifier.fillMaxHeight().padding(horizontal = 26.dp, vertical = 22.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(cell.displayName(), Color(0xFFF5F2E8), 19, weight = FontWeight.Bold)
                    Text(cell.description, Color(0xFFBAB6AE), 12)
                    Spacer(Modifier.height(6.dp))
                    // max(1, count) keeps the bar's maximum at least 1, so a cell with count 0
                    // gets a maximum of 1 rather than 0.
                    ExpProgressBar(cell.progress.toFloat(), max(1, cell.count).toFloat(),
                        modifier = Modifier.height(15.dp), Color(0xFF242528), Color(0xFF58CC80), showText = false)
                    // Counts widen to Long for pretty, so 12500 shows as "12 500".
                    Text("${pretty(cell.progress.toLong())} / ${pretty(cell.count.toLong())} mobs", Color(0xFFBAB6AE), 11)
                    Text("Rewards", Color(0xFF807A72), 10)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        expListOf(expItemStack(Items.GREEN_WOOL), expItemStack(Items.LIME_STAINED_GLASS_PANE)).forEach {
                            RewardChip(it.item.defaultInstance.hoverName.string, "cube", Color(0xFF58CC80), itemStack = it)
                        }
                        // The prize is looked up by the cell's type, and no chip is drawn if there
                        // is no entry; the label is the amount followed by the raw type string.
                        board.prizes[cell.type]?.let { RewardChip("${it.amount} ${it.type}", rewardIcon(it.type), rewardTint(it.type)) }
                        // Teleport is offered only while the cell is still incomplete.
                        if (!cell.completed) {
                            TuraButton("Teleport", modifier = Modifier.height(17.dp)) {
                                nav.toCellLocation(board, cell)
                            }
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
            }
            // Placed after the Row and aligned top-end so it sits over the content, and it
            // dismisses just as a backdrop click does.
            ExpCloseButton({ nav.dismiss() }, Modifier.align(Alignment.TopEnd).padding(5.dp))
        }
    }
}
