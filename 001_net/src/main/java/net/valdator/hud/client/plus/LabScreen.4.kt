/*
 * Lab screen cards built on the expedition panel and card pieces, each drawn from a LabInfo and a
 * busy flag. Outline colours follow state, and selections go back through the set callbacks; each
 * body is drawn by a separate lambda function.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeStyle

private val LabAccent = Color(0xFF58E0FF)
private val LabViolet = Color(0xFFB57CFF)
private val LabGood = Color(0xFF6BEA8E)

/** Sample panel, outlined in the lab accent once the required samples are present. */
@Composable
private fun SamplePanel(lab: LabInfo, busy: Boolean, modifier: Modifier) {
    ExpPanel(modifier, if (lab.hasRequired) LabAccent else CubeStyle.border, pad = 14.dp) {
        samplePanelLambda0(lab, busy, this)
    }
}

/** Toggles the catalyst; the card is inactive without stock or while the lab is busy. */
@Composable
private fun CatalystCard(lab: LabInfo, selected: Boolean, busy: Boolean, set: (Boolean) -> Unit) {
    // Stock above zero is what makes the catalyst available.
    val has = lab.haveCatalyst > 0
    ExpCard(
        Modifier.fillMaxWidth().height(78.dp),
        LabViolet,
        active = has && !busy,
        selected = selected,
        corner = 12.dp,
        onClick = remember(selected, set) { { set(!selected) } },
    ) {
        catalystCardLambda1(selected, lab, has, this)
    }
}

/**
 * Booster count panel; how many may be chosen is capped by both the lab maximum and the boosters
 * in stock.
 */
@Composable
private fun BoosterCard(lab: LabInfo, count: Int, catalyst: Boolean, busy: Boolean, set: (Int) -> Unit) {
    // Smaller of the two, so maxBoosters 3 with haveBoosters 1 gives 1.
    val limit = minOf(lab.maxBoosters, lab.haveBoosters)
    // The border switches to the good colour once at least one booster is chosen.
    ExpPanel(Modifier.fillMaxWidth().height(78.dp), if (count > 0) LabGood else CubeStyle.border, pad = 12.dp) {
        boosterCardLambda0(count, lab, catalyst, busy, limit, set, this)
    }
}
