/*
 * Raises the counter once a second until its coroutine is cancelled.
 */
package net.valdator.hud.client.dailyonline

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

private suspend fun pulseEverySecond(pulse: MutableIntState) {
    while (true) {
        delay(1000)
        pulse.intValue++
    }
}
