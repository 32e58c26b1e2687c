/*
 * Shows DailyContent and sends a daily.refresh request through PlusUiRouter every five seconds
 * while composed.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.google.gson.JsonObject
import kotlinx.coroutines.delay

class DailyQuestScreen : PlusScreenBase() {
    @Composable
    override fun content() {
        // Ask the server for fresh daily data every few seconds while the screen is open.
        LaunchedEffect(Unit) {
            while (true) {
                // The delay comes first, so opening sends nothing at once, and the loop stops only
                // when leaving composition cancels it.
                delay(5000)
                val o = JsonObject()
                o.addProperty("a", "daily.refresh")
                PlusUiRouter.send(o)
            }
        }
        DailyContent()
    }
}
