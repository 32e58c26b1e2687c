/*
 * Draws the grid cell for the supply at the given index through SupplyCard, passing its count from
 * the wizard (0 when absent), whether more can be added, and add and remove handlers.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class PrepStepSupplyItem(
    private val items: List<ExpSupply>,
    private val wizard: WizardState,
    private val catalog: ExpCatalog,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val supply = items[index]
        SupplyCard(
            supply,
            wizard.supplies[supply.item] ?: 0,
            wizard.suppliesTotal() < catalog.suppliesLimit,
            remember(wizard, supply, catalog) { PrepStepAddSupply(wizard, supply, catalog) },
            remember(wizard, supply) { PrepStepRemoveSupply(wizard, supply) },
        )
    }
}
