/*
 * Sets the given state to true so its readers see content started.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.MutableState

/** Marks the game content as started. */
fun gameContentStart(started: MutableState<Boolean>) {
    started.value = true
}
