/*
 * Draws a compact stat grid: a header row of six stat abbreviations above an IV row and an EV row.
 * StatTable lays out the header itself and passes each value list, with its own colour function,
 * to StatRow.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

/**
 * Sets the column order of the header; each of the six entries gets an equal weighted share of the
 * row width.
 */
private val StatLabels = listOf(
    "HP",
    "ATK",
    "DEF",
    "SPATK",
    "SPDEF",
    "SPD",
)

/**
 * Both lists may hold null entries, and nothing here checks their length against the six labels.
 */
@Composable
private fun StatTable(
    ivs: List<Int?>,
    evs: List<Int?>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(1.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row: blank cell above the row labels, then one centered label per stat
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Spacer(modifier = Modifier.width(28.dp))
            // Because every label has weight 1f, the width left after the spacer is split evenly,
            // and maxLines = 1 stops a longer label such as SPATK from wrapping.
            StatLabels.forEach { label ->
                Text(
                    text = label,
                    color = CubeStyle.muted,
                    fontSize = 9.sp,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    lineHeight = 11.sp,
                    maxLines = 1,
                )
            }
        }
        // remember keeps the same function reference across recompositions instead of creating a
        // new one each time.
        StatRow("IV", ivs, remember { ::ivColor })
        StatRow("EV", evs, remember { ::evColor })
    }
}
