/*
 * Sets the given started flag to true; though declared suspend, it never suspends.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.MutableState

suspend fun lotteryContentStarted(startedDelegate: MutableState<Boolean>) { startedDelegate.value = true }
