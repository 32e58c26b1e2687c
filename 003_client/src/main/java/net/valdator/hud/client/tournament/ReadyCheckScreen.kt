/*
 * Hosts the ready-check popup until no check is pending, then hands control back to the screen it
 * was opened from. A listener registered with TournamentClientState while the composition lives
 * bumps a counter to force redraws, and a 100 ms polling loop refreshes the clock, plays a tick in
 * each of the last five seconds and exits once the check ends.
 */
package net.valdator.hud.client.tournament

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import kotlinx.coroutines.delay

import net.valdator.hud.client.compose.CubeComposeScreen
import net.minecraft.class_310
import net.minecraft.class_437

import kotlin.math.min

/**
 * A [net.minecraft.class_437] hosting [ReadyCheckPopup] while a ready check is
 * pending; it returns to the previous screen once the check is over.
 */
class ReadyCheckScreen(private val previous: class_437?) : CubeComposeScreen() {
    /**
     * Shrinks density so a 460x260 popup plus 8 px margins fits, e.g. a 476x276 framebuffer caps
     * it at 1.0, but never below 0.18.
     */
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        min(baseDensity, min((framebufferWidth - 16f) / 460f, (framebufferHeight - 16f) / 260f)).coerceAtLeast(0.18f)

    @Composable
    override fun compose() {
        // Bumped by the state listener; its value is unused.
        var generation by remember { mutableIntStateOf(0) }
        val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
        // Starts at -1 so the first qualifying second always ticks.
        val lastTick = remember { mutableLongStateOf(-1L) }

        DisposableEffect(Unit) {
            TournamentSounds.prompt()
            val listener = Runnable { generation++ }
            TournamentClientState.listen(listener)
            onDispose { TournamentClientState.unlisten(listener) }
        }

        LaunchedEffect(Unit) {
            while (true) {
                delay(100)
                now.longValue = System.currentTimeMillis()
                if (!TournamentClientState.readyCheckPending()) {
                    finishSilently()
                    return@LaunchedEffect
                }
                // Rounds remaining time up, e.g. 4200 ms gives (4200+999)/1000 = 5; a missing
                // deadline yields a negative value, so no tick plays.
                val seconds = ((TournamentClientState.snapshot().get("stageDeadlineAt")?.asLong ?: 0L)
                    - now.longValue + 999) / 1000
                // Tick once per second during the last five seconds before the deadline.
                if (seconds in 1L until 6L && seconds != lastTick.longValue) {
                    // Polling runs ten times a second, so this stops repeat ticks within one
                    // second.
                    lastTick.longValue = seconds
                    TournamentSounds.tick()
                }
            }
        }

        // Reading the generation makes state updates trigger a recomposition.
        val ignored = generation
        val state = TournamentClientState.snapshot()
        ReadyCheckPopup(
            state = state,
            now = now.longValue,
        )
    }

    override fun method_25419() {
        // Ignored while a check is still pending.
        if (!TournamentClientState.readyCheckPending()) finishSilently()
    }

    fun finishSilently() {
        // Switches screens without playing any sound.
        class_310.method_1551().method_1507(previous)
    }
}
