/*
 * Click handler that removes one unit of a supply; a count of one deletes the entry, and an absent
 * entry reads as 0, so removing it does nothing.
 */
package net.valdator.hud.client.expedition

internal class PrepStepRemoveSupply(
    private val wizard: WizardState,
    private val supply: ExpSupply,
) : () -> Unit {
    override fun invoke() {
        val current = wizard.supplies[supply.item] ?: 0
        if (current <= 1) {
            wizard.supplies.remove(supply.item)
        } else {
            wizard.supplies[supply.item] = current - 1
        }
    }
}
