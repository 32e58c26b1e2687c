/*
 * Suspending action, run with a coroutine scope as receiver, that sets started to true and never
 * resets it.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Marks the Alpha Lab content as started. */
internal class AlphaLabStartAction(
    private val started: MutableState<Boolean>,
) {
    suspend operator fun CoroutineScope.invoke() {
        started.value = true
    }
}
