/*
 * Defines a screen on PlusScreenBase whose card helper wraps PointCardContent in a full-width
 * Card, passing its inputs straight through.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class GymLeaderScreen : PlusScreenBase() {

    // Fixed-height card; accented in gold while no value is present.
    @Composable
    private fun PointCard(title: String, hint: String, value: String, action: String, leader: Boolean, color: Color) {
        val modifier = Modifier.fillMaxWidth().height(108.dp)
        // A whitespace-only value also counts as blank and gets GymGold, while any other value
        // passes null as the accent.
        Card(title, modifier, if (value.isBlank()) GymGold else null) {
            PointCardContent(leader, color, action, value, hint)
        }
    }

}
