/*
 * Lays out PC storage candidates as a fixed grid of clickable tiles, one per slot index. Each tile
 * is tinted by the candidate's status or its type. Selection lives in the shared
 * HuntsNav.selected. Clicking a tile writes that candidate's key there, and every tile compares
 * its key against it to decide whether it is drawn as selected.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.typeColor
import net.valdator.hud.client.ui.CubeStyle

/**
 * Tint for candidates whose ok flag is set; it replaces the type colour on the card.
 */
private val Good = Color(0xFF63E6BE)

/** PC box laid out as 5 rows of 6 slots; empty slots render as faint placeholders. */
@Composable
private fun PcGrid(nav: HuntsNav, data: Candidates) {
    // If two candidates share a slot, associateBy keeps the last one. Slots outside 0 to 29 are
    // never looked up, so those candidates do not appear.
    val bySlot = data.pc.associateBy { it.slot }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (row in 0 until 5) {
            // Giving every row weight 1 splits the column's height evenly across the five rows.
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                for (col in 0 until 6) {
                    // Slots fill row by row, for example row 2, column 3 gives slot 2 * 6 + 3 =
                    // 15.
                    val slot = row * 6 + col
                    val c = bySlot[slot]
                    if (c == null) {
                        Box(
                            Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(10.dp))
                                .background(Color.White.copy(alpha = 0.03f))
                                .border(1.dp, CubeStyle.border.copy(alpha = 0.4f), RoundedCornerShape(10.dp)),
                        )
                    } else {
                        // Selection is matched by key, so a highlight follows the candidate rather
                        // than its position.
                        PcTile(c, nav.selected == c.key, Modifier.weight(1f),
                            onClick = { nav.selected = c.key })
                    }
                }
            }
        }
    }
}

/** One PC storage tile, tinted [Good] when the candidate is ok, otherwise by its first type's colour. */
@Composable
private fun PcTile(c: Candidate, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val primary = c.types.firstOrNull().orEmpty()
    val dot = typeColor(primary)
    ExpCard(modifier.fillMaxHeight(), if (c.ok) Good else dot, selected = selected,
        radius = 10.dp, onClick = onClick) {
        // The type colour goes to the content even when the card itself is tinted Good.
        Box(Modifier.fillMaxSize()) { pcTileContent(dot, c, this) }
    }
}
