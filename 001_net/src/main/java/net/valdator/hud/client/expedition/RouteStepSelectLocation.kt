/*
 * Selects a route location; a different id clears the chosen pokemon, while picking the same
 * location again keeps it.
 */
package net.valdator.hud.client.expedition

internal class RouteStepSelectLocation(private val wizard: WizardState, private val location: ExpLocation) :
    () -> Unit {
    override fun invoke() {
        if (wizard.location?.id != location.id) wizard.pokemon = null
        wizard.location = location
    }
}
