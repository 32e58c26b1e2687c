/*
 * Click handler that adds one unit of a supply unless the wizard's total is at the catalog limit
 * or a single supply is already held.
 */
package net.valdator.hud.client.expedition

internal class PrepStepAddSupply(
    private val wizard: WizardState,
    private val supply: ExpSupply,
    private val catalog: ExpCatalog,
) : () -> Unit {
    override fun invoke() {
        val current = wizard.supplies[supply.item] ?: 0
        val canAdd = wizard.suppliesTotal() < catalog.suppliesLimit &&
            (!supply.single || current == 0)
        if (canAdd) wizard.supplies[supply.item] = current + 1
    }
}
