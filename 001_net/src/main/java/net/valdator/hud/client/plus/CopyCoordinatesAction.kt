/*
 * Builds a click action that passes coords to method_1455, plays the confirm sound and stores
 * coords in copied.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.MutableState

private class CopyCoordinatesAction(
    private val coords: String,
    private val copied: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The sound and the state update run only after that call returns without throwing.
        net.minecraft.class_310.method_1551().field_1774.method_1455(coords)
            .also { net.valdator.hud.client.expedition.UiSounds.play(net.valdator.hud.client.expedition.UiSounds.Kind.CONFIRM) }
            .also { copied.value = coords }
    }
}
