/*
 * Shows the ready-check popup and keeps it current while a check is pending. A state listener
 * bumps a generation counter so that each state change recomposes the popup, and a 100 ms loop
 * refreshes the clock, plays a countdown tick and leaves through finishSilently once no check is
 * pending. The listener is added on first composition and removed on dispose.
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
import net.valdator.hud.client.ui.fitDensity
import net.minecraft.class_310
import net.minecraft.class_437

/**
 * Focused ready-check full screen.
 * Escape is ignored while a ready check is pending; the screen closes itself once the check resolves.
 */
class ReadyCheckScreen(private val previous: class_437?) : CubeComposeScreen() {

    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 460f, 260f, 16f)

    @Composable override fun compose() {
        var generation by remember { mutableIntStateOf(0) }
        var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
        var lastTick by remember { mutableLongStateOf(-1L) }
        DisposableEffect(Unit) {
            TournamentSounds.prompt()
            val listener = Runnable { generation++ }
            TournamentClientState.listen(listener)
            onDispose { TournamentClientState.unlisten(listener) }
        }
        LaunchedEffect(Unit) {
            while (true) {
                delay(100)
                now = System.currentTimeMillis()
                if (!TournamentClientState.readyCheckPending()) { finishSilently(); break }
                // Rounds the milliseconds left up to whole seconds: 4001 ms gives 5 and 4000 ms
                // gives 4. A missing deadline counts as 0, which makes the result negative, so no
                // tick plays.
                val remaining = ((TournamentClientState.snapshot().get("stageDeadlineAt")?.asLong
                    ?: 0L) - now + 999L) / 1000L
                // The loop runs about ten times a second, so lastTick keeps each second from 5
                // down to 1 to a single tick.
                if (remaining in 1..5 && remaining != lastTick) {
                    lastTick = remaining
                    TournamentSounds.tick()
                }
            }
        }
        // Reading the counter makes state-change notifications trigger a recomposition.
        @Suppress("UNUSED_EXPRESSION") generation
        ReadyCheckPopup(TournamentClientState.snapshot(), now)
    }

    override fun method_25419() {
        // While a check is pending this override does nothing and the screen stays open.
        if (!TournamentClientState.readyCheckPending()) finishSilently()
    }

    fun finishSilently() {
        class_310.method_1551().method_1507(previous)
    }
}
