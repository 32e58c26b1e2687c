/*
 * Sets the shared started flag to true; being suspend, it needs a coroutine caller.
 */
package net.valdator.hud.client.expedition

import androidx.compose.runtime.MutableState

suspend fun markExpeditionStarted(started: MutableState<Boolean>) {
    started.value = true
}
