/*
 * Builds the screen where the player hands a Pokémon in for an expedition hunt: a guide image on
 * the left, then a header and a candidate grid paired with a selection bar. TurnInPage reads the
 * candidate list from nav and keeps the chosen candidate in one piece of remembered state, which
 * the grid updates and the bar reads. SelectionBar shows the chosen Pokémon's details, whether it
 * meets the goal, and a submit button that goes through onSubmitClick. The bar's own busy flag
 * keeps that button locked while a submission runs.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.ExpSubJumboHeader
import net.valdator.hud.client.expedition.expDelivery
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * Good tints the check icon and the "fits" line in the selection bar; Bad tints each rejection
 * reason and its cross icon.
 */
private val Good = Color(0xFF63E6BE)
private val Bad = Color(0xFFFF6B7A)

/**
 * Page entry point; its layout depends on the available width, and it shows a placeholder until
 * nav holds a candidate list.
 */
@Composable
fun TurnInPage(nav: HuntsNav) {
    BoxWithConstraints(Modifier.fillMaxSize().background(CubeStyle.bg)) {
        // From 1000 dp wide the image panel is fixed at 360 dp; below that it takes 38% of the
        // width, so an 800 dp window gives a 304 dp image.
        val wide = maxWidth >= 1000.dp
        val imgW = if (wide) 360.dp else maxWidth * 0.38f

        Row(Modifier.fillMaxSize()) {
            GuideImagePanel(
                pageKey = "deliver", filename = "eb13f951b650965e4c24967cb084a3fd_720.jpg",
                accentColor = Green, modifier = Modifier.width(imgW).fillMaxHeight(),
            )

            Column(Modifier.weight(1f).fillMaxHeight()) {
                ExpSubJumboHeader(
                    chip = "Покемоны · Экспедиционная Сдача",
                    chipIcon = "hunts",
                    chipColor = expDelivery,
                    title = "Передать покемона",
                )

                Column(
                    Modifier.weight(1f).fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The selection is held here, above both the grid and the bar, so a click in
                    // the grid updates what the bar displays.
                    val selected = remember { mutableStateOf<Candidate?>(null) }

                    Column(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                        val data = nav.candidates
                        // With no candidate data loaded, a centred placeholder asks the player to
                        // load candidates in the Pokémon section; no grid or bar is drawn.
                        if (data == null) {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                                    CubeIcon("target", CubeStyle.muted, 40.dp)
                                    Text("Загрузите кандидатов в разделе Покемоны", color = CubeStyle.muted, fontSize = 12.sp)
                                }
                            }
                        } else {
                            // Left = grid. Right = selection details.
                            Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                                CandidateGrid(
                                    data, selected.value,
                                    onSelect = { uuid ->
                                        if (data.candidates.firstOrNull { it.uuid == uuid }?.ok == true) {
                                            selected.value = data.candidates.first { it.uuid == uuid }
                                        }
                                    },
                                    modifier = Modifier.weight(1f).fillMaxHeight(),
                                )

                                val sel = selected.value
                                // The bar receives nav and the same data the grid was built from,
                                // so a submission uses the list currently on screen.
                                SelectionBar(nav, data, sel, Green)
                            }
                        }
                    }
                }
            }
        }
    }
}
