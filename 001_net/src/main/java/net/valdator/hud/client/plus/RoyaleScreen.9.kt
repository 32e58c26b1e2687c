/*
 * Draws a battle-royale overview as two rows of labelled fact tiles, filled from a RoyaleHud.State
 * snapshot. The screen keeps no state of its own, so every value is read from the state passed in
 * on each recomposition.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.hud.RoyaleHud

class RoyaleScreen : PlusScreenBase() {

    /**
     * Must be called inside a Column because it extends ColumnScope. Each tile has weight 1f, so
     * tiles in a row share its width equally after the 8 dp gaps.
     */
    @Composable
    private fun ColumnScope.overviewStats(state: RoyaleHud.State) {
        // Два ряда мини-блоков: игроки и покемоны, затем длительность битвы и формат.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // In phase "RUNNING" this tile shows only the alive count, e.g. "5 жив.". In any other
            // phase it shows joined against required players, e.g. 3 of 8 gives "3/8".
            EvFact(
                "Игроков",
                if (state.phase == "RUNNING") "${state.alive} жив." else "${state.players}/${state.need}",
                RoyaleMint,
                Modifier.weight(1f),
            )
            // Turns mint once the count reaches the requirement, so 6/6 is mint and 5/6 is red.
            EvFact(
                "Покемонов",
                "${state.pokemon}/${state.needPokemon}",
                if (state.pokemon >= state.needPokemon) RoyaleMint else RoyaleRed,
                Modifier.weight(1f),
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            EvFact(
                "Битва",
                "${state.durationMinutes} мин",
                RoyaleGold,
                Modifier.weight(1f),
            )
            // Always shows the same format text and ignores the state.
            EvFact(
                "Формат",
                "Двойные",
                RoyalePurple,
                Modifier.weight(1f),
            )
        }
    }
}
