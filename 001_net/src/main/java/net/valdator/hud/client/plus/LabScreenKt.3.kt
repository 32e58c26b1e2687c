/*
 * Draws the lab's sample panel as content inside an existing Box: a faint accent gradient sits
 * behind a column made of a header, a central showcase and two text lines. The lab's `hasRequired`
 * flag switches every part between two looks: the level pill, pedestal and 3D model, or a lock
 * icon with muted text. The `busy` flag only hides the model.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.hunts.Pedestal
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * One accent colour tints the gradient, level pill, pedestal and highlighted name, so changing it
 * restyles the whole panel.
 */
private val LabAccent = Color(0xFF58E0FF)

@Composable
private fun BoxScope.samplePanelContent(lab: LabInfo, busy: Boolean) {
    // Declared before the Column so it draws underneath. It fades from 12% accent opacity at the
    // top to transparent at the bottom.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(LabAccent.copy(0.12f), Color.Transparent))))
    Column(Modifier.fillMaxSize().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Образец", color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            if (lab.hasRequired) Pill("Ур. ${lab.requiredLevel}", LabAccent, sparkle = true)
        }
        // `weight(1f)` gives this area all the height left between the header and the two bottom
        // text lines.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (lab.hasRequired) {
                Box(Modifier.size(170.dp, 150.dp), contentAlignment = Alignment.Center) {
                    // The pedestal sits at the bottom of the 170×150 box, and the model, composed
                    // after it, draws on top.
                    Pedestal(LabAccent, modifier = Modifier.align(Alignment.BottomCenter).size(160.dp, 34.dp))
                    // The model is hidden while the lab is busy
                    if (!busy) {
                        // For example, required "eevee" with shiny set gives
                        // "cobblemon:eevee:aspects=shiny"; without shiny it is just
                        // "cobblemon:eevee".
                        val spec = "cobblemon:${lab.required}" + if (lab.requiredShiny) ":aspects=shiny" else ""
                        NativePokemon("sample", spec, 130.dp, ambient = 24f)
                    }
                }
            } else {
                CubeIcon("lock", CubeStyle.muted, 52.dp)
            }
        }
        Text(expPokemonName(lab.required), color = if (lab.hasRequired) LabAccent else CubeStyle.muted,
            fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        // Clipped to one line with an ellipsis so a long hint cannot push the layout taller.
        Text(if (lab.hasRequired) "Будет взят из вашей команды" else "Поймайте и возьмите в команду",
            color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
