/*
 * Copies a coordinate string to the clipboard, plays the confirm sound, then stores the string in
 * shared Compose state.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.MutableState
import net.valdator.hud.client.expedition.UiSounds
import net.minecraft.class_310

internal class CopyCoordsAction(
    private val coords: String,
    private val copied: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Put the coordinates on the system clipboard
        class_310.method_1551().field_1774.method_1455(coords)
        UiSounds.play(UiSounds.Kind.CONFIRM)
        // Set last, after the clipboard write and sound.
        copied.value = coords
    }
}
