/*
 * Draws one PC storage tile for a hunt turn-in candidate as an ExpCard holding four stacked
 * layers: a backdrop for the species, the Pokémon preview, its level and a pass/fail glyph. The
 * candidate's ok flag dims the backdrop and preview and picks the glyph, so it alone sets how a
 * tile reads.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.ui.CubeIcon

/**
 * Tints for the glyph in the top-right corner: Good when the candidate qualifies, Bad when it does
 * not.
 */
private val Good = Color(0xFF63E6BE)
private val Bad = Color(0xFFFF6B7A)

// ---- PC / storage -------------------------------------------------------------------

@Composable
private fun PcTile(
    c: Candidate,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    val base = targetBase(c.species)
    ExpCard(modifier, selected = selected, onClick = onClick) {
        // Drawn first so later boxes paint over it, at 0.9 alpha when qualified and 0.4 when not.
        TargetBackdrop(base, c.shiny, alpha = if (c.ok) 0.9f else 0.4f)
        // Unqualified ones stay visible but faint.
        Box(Modifier.fillMaxSize().alpha(if (c.ok) 1f else 0.7f), Alignment.Center) {
            // A blank or whitespace-only preview falls back to the species name.
            NativePokemon("pc-${c.slot}", c.preview.ifBlank { c.species }, 54.dp, "", 28f)
        }
        // Level, tiny, in the bottom-left corner.
        Box(Modifier.fillMaxSize().padding(4.dp), Alignment.BottomStart) {
            Text("${c.level}", color = expGold, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        }
        // Qualified or not, in one glyph.
        Box(Modifier.fillMaxSize().padding(4.dp), Alignment.TopEnd) {
            CubeIcon(if (c.ok) "check" else "close", if (c.ok) Good else Bad, 10.dp)
        }
    }
}
