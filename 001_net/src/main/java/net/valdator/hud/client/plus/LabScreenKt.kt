/*
 * Renders a stateless level stepper: minus and plus StepButtons around a value/max label, each
 * button an ExpCard. Presses call set with value ±1, so the caller must store the result and pass
 * it back as value.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.ui.CubeStyle

private val LabGood = Color(0xFF6BEA8E)

@Composable
private fun Stepper(value: Int, max: Int, enabled: Boolean, limit: Int, set: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Disabled at zero, so this button never asks set for a negative value.
        StepButton("\u2212", enabled && value > 0) { set(value - 1) } // −
        Box(Modifier.width(34.dp), contentAlignment = Alignment.Center) {
            Text("$value/$max", color = if (value > 0) LabGood else CubeStyle.text,
                fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
        // Bounded by limit, not max: with value 3, max 5 and limit 3 the label shows 3/5 but plus
        // is disabled.
        StepButton("+", enabled && value < limit) { set(value + 1) }
    }
}

@Composable
private fun StepButton(label: String, enabled: Boolean, onClick: () -> Unit) {
    // The enabled flag goes to ExpCard and also dims the label when off.
    ExpCard(Modifier.size(26.dp), LabGood, enabled, cornerRadius = 7.dp, onClick = onClick) {
        androidx.compose.material.Text(label,
            color = if (enabled) LabGood else CubeStyle.dim,
            fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

data class JobOpt(val name: String, val maxLv: Int)
