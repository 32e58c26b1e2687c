/*
 * Renders the lab screen's result panel from a LabInfo and a chance percentage. Layers stack
 * inside the caller's Box, so the gradient fills the area behind the content column. The column
 * shows the header row first, gives the weighted middle box all leftover height for the pedestal
 * stage, then lists the success name and level and the failure row.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.hunts.Pedestal
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

// Outcome panel of the lab screen: a gradient backdrop with the result heading,
// the chance pill, the success pokemon on its pedestal and the failure line beneath it.

private val LabGood = Color(0xFF6BEA8E)

/**
 * As a BoxScope extension it must be called inside a Box, and that Box's size decides how large
 * the gradient and column become.
 */
@Composable
private fun BoxScope.OutcomePanelContent(lab: LabInfo, chance: Int) {
    // Declared first so it draws beneath the column; it fades from LabGood at 12% alpha at the top
    // to transparent at the bottom.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(LabGood.copy(alpha = 0.12f), Color.Transparent))))
    Column(
        modifier = Modifier.fillMaxSize().padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // SpaceBetween pins the heading to the left edge and the pill to the right, so a chance of
        // 75 shows "75%" at the far right.
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
            Text("Результат", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Pill("$chance%", LabGood, soft = true)
        }
        // weight(1f) lets this box take whatever height the header and text rows leave, and the
        // fixed 170 by 150 dp stage is centred in it.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            Box(Modifier.size(170.dp, 150.dp), contentAlignment = Alignment.Center) {
                // Bottom-aligned and declared before the pokemon, so the centred model draws on
                // top and appears to stand on it.
                Pedestal(LabGood, Modifier.align(Alignment.BottomCenter).size(160.dp, 34.dp))
                // Prefixing the cobblemon namespace turns lab.success into the species identifier
                // passed for rendering.
                NativePokemon("outcome", "cobblemon:" + lab.success, 130.dp, rotation = 28f)
            }
        }
        Text(expPokemonName(lab.success), color = LabGood, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Text("Ур. ${lab.successLevel}", color = CubeStyle.muted, fontSize = CubeType.caption)
        Spacer(Modifier.height(6.dp))
        Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
            Text("При неудаче: ", color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1)
            // Only this text ellipsizes, so a long failure name is cut short while the label
            // before it stays whole.
            Text(
                "${expPokemonName(lab.failure)} ур. ${lab.failureLevel}",
                color = CubeStyle.danger, fontSize = CubeType.caption, fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
        }
    }
}
