/*
 * Wraps a crate as a no-argument callback that selects it
 */
package net.valdator.hud.client.crates

internal class SelectCaseAction(private val crate: CrateDefinition) : () -> Unit {
    override fun invoke() {
        CratesClientState.selectCase(crate.id)
    }
}
