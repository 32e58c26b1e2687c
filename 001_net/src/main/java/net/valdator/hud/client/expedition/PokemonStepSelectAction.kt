/*
 * Callback that writes its ExpPokemon into the shared WizardState's pokemon field.
 */
package net.valdator.hud.client.expedition

private class PokemonStepSelectAction(private val state: WizardState, private val item: ExpPokemon) : () -> Unit {
    override fun invoke() {
        state.pokemon = item
    }
}
