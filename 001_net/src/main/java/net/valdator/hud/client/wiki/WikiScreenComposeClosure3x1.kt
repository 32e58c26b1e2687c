package net.valdator.hud.client.wiki

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Refreshes the stored current time once per second.
internal class WikiScreenComposeClosure3x1(
    private val secondsDelegate: MutableLongState
) : suspend (CoroutineScope) -> Unit {
    /**
     * The loop never exits; it stops only when the enclosing coroutine is cancelled, which delay
     * observes.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            delay(1_000L)
            // Stores epoch milliseconds, not seconds; the first update comes one second after
            // start.
            secondsDelegate.longValue = System.currentTimeMillis()
        }
    }
}
