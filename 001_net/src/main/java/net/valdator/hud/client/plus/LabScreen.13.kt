/*
 * Draws the lab's chance table and defines wrappers that pass their arguments unchanged to
 * OutcomePanel, OddsPanel and OddsRow. OddsPanelContent shows a header, then one row per option,
 * and highlights the row that matches the current catalyst and booster choice.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

/**
 * Passes all arguments straight to OutcomePanel.
 */
@Composable
private fun OutcomePanelRestart(lab: LabInfo, chance: Int, modifier: Modifier) {
    OutcomePanel(lab, chance, modifier)
}

/** Table of how the chance grows: without catalyst, with catalyst, then per added booster. */
@Composable
private fun BoxScope.OddsPanelContent(lab: LabInfo, catalyst: Boolean, boosters: Int) {
            Column(
                modifier = Modifier.fillMaxSize().padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "Как растёт шанс",
                    color = CubeStyle.text,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
                // This row is highlighted only when no catalyst is chosen, whatever the booster
                // count.
                OddsRow("Без катализатора", lab.chanceNone, !catalyst)
                // The range includes maxBoosters, so maxBoosters = 2 gives rows for 0, 1 and 2
                // boosters, each using lab.chance(true, n).
                for (n in 0..lab.maxBoosters) {
                    OddsRow(
                        if (n == 0) "С катализатором" else "+ $n × ${lab.boosterName}".take(26),
                        lab.chance(true, n),
                        catalyst && boosters == n,
                    )
                }
            }
}

@Composable
private fun OddsPanelRestart(lab: LabInfo, catalyst: Boolean, boosters: Int, modifier: Modifier) {
    OddsPanel(lab, catalyst, boosters, modifier)
}

@Composable
private fun OddsRowRestart(label: String, value: Int, current: Boolean) {
    OddsRow(label, value, current)
}
