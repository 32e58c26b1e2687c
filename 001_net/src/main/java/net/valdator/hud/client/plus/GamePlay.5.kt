/*
 * Renders one setup group as a titled column whose cards split the row width equally. Selection
 * lives in a shared map state keyed by group id, so picking a card replaces that group's earlier
 * choice and recomposes every card's highlight. Each card also gets its remaining cooldown,
 * measured from the setup's receipt time.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.ui.CubeStyle

/**
 * Panel for one setup group: its title above a row of option cards; clicking a card selects that option.
 */
@Composable
private fun setupGroupPanel(
    group: SetupGroup,
    chosen: MutableState<Map<String, String>>,
    now: Long,
    setup: GameSetup,
    accent: Long,
    expPanel: BoxScope,
) {
    Column(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(group.title, color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Row(
            Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            group.options.forEach { option ->
                val on = chosen.value[group.id] == option.id
                // Remaining cooldown, counted from when the setup was received.
                val left = maxOf(0L, option.cooldown - (maxOf(now, System.currentTimeMillis()) - setup.receivedAt))
                ExpCard(Modifier.weight(1f).fillMaxHeight(), accent, selected = on, radius = 12.dp, onClick = {
                    chosen.value = chosen.value + (group.id to option.id)
                }) {
                    setupOptionContent(on, accent, option, left, this)
                }
            }
        }
    }
}
