/*
 * Runs a full-screen draft overlay while a tournament draft is pending, drawing Pokémon previews
 * on top of it. The compose tree draws DraftOverlay from the latest TournamentClientState
 * snapshot, and the overlay reports each species rectangle into previews. renderOverCompose
 * rescales those rectangles and hands them to PokemonPreviewLayer, and compositeAfterCompose
 * composites that layer afterwards. A 100 ms loop checks the draft, plays the final countdown
 * ticks, and leaves through finishSilently once the draft is no longer pending.
 */
package net.valdator.hud.client.tournament

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.delay
import net.valdator.hud.client.compose.CubeComposeScreen
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min

class DraftScreen(
    private val previous: class_437?
) : CubeComposeScreen() {
    /**
     * Keyed by the overlay's id; entries are only added or replaced until method_25432 clears
     * them, so an id that stops being reported keeps its last rect.
     */
    private val previews = ConcurrentHashMap<String, Preview>()
    private val layer = PokemonPreviewLayer()

    private data class Preview(val rect: Rect, val species: String)

    /**
     * A 1300x780 framebuffer fits at 1.0, so a larger base density is capped at 1.0; a 276x172
     * framebuffer gives 0.2.
     */
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float {
        val fit = min(
            (framebufferWidth - 20f) / 1280f,
            (framebufferHeight - 20f) / 760f
        )
        // The floor stops the scene from shrinking to nothing on tiny framebuffers.
        return min(baseDensity, fit).coerceAtLeast(0.18f)
    }

    @Composable
    override fun compose() {
        // Bumped by the state listener; reading it below forces recomposition with a fresh
        // snapshot.
        var generation by remember { mutableIntStateOf(0) }
        var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
        // Starts at -1 so the first second in range always ticks.
        var tickSecond by remember { mutableLongStateOf(-1L) }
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
                // Leaves as soon as the draft ends, even if no state listener has fired.
                if (!TournamentClientState.draftPending()) { finishSilently(); break }
                val draft = TournamentClientState.snapshot().getAsJsonObject("draft")
                val endsAt = draft?.get("endsAt")?.asLong ?: 0L
                // Rounds up: 4200 ms left gives 5, and 0 ms gives 0, so nothing ticks. A missing
                // endsAt gives a negative value, which never ticks.
                val seconds = (endsAt - now + 999) / 1000
                // Tick once per second during the final five seconds of the countdown
                if (seconds in 1..5 && seconds != tickSecond) {
                    tickSecond = seconds
                    TournamentSounds.tick()
                }
            }
        }
        val state = generation.let { TournamentClientState.snapshot() }
        Box(Modifier.fillMaxSize()) {
            state.getAsJsonObject("draft")?.let { draft ->
                DraftOverlay(
                    draft = draft,
                    now = now,
                    onSpeciesRect = { id, species, rect -> previews[id] = Preview(rect, species) }
                )
            }
        }
    }

    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (!TournamentClientState.draftPending()) return
        val client = class_310.method_1551()
        // Map framebuffer-space rects reported by compose into scaled screen coordinates
        val scaleX = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val scaleY = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        layer.render(
            context,
            previews.map { (id, preview) ->
                PokemonPreviewLayer.View(
                    key = id,
                    species = preview.species,
                    x = (preview.rect.left * scaleX).toInt(),
                    y = (preview.rect.top * scaleY).toInt(),
                    width = ((preview.rect.right - preview.rect.left) * scaleX).toInt(),
                    height = ((preview.rect.bottom - preview.rect.top) * scaleY).toInt()
                )
            },
            delta
        )
    }

    override fun compositeAfterCompose() {
        // Skipped once the draft is over, matching the early return in renderOverCompose.
        if (TournamentClientState.draftPending()) layer.composite()
    }

    override fun method_25410(client: class_310, width: Int, height: Int) {
        // The layer is resized before super handles the new size.
        layer.resize()
        super.method_25410(client, width, height)
    }

    override fun method_25432() {
        // Drops stale rects so a reopened screen does not draw old previews.
        previews.clear()
        layer.resize()
        super.method_25432()
    }

    override fun method_25419() {
        // Closing is ignored while the draft is still pending.
        if (!TournamentClientState.draftPending()) finishSilently()
    }

    fun finishSilently() {
        // Shows a ReadyCheckScreen if a ready check is waiting; otherwise returns to previous,
        // which may be null.
        class_310.method_1551().method_1507(
            if (TournamentClientState.readyCheckPending()) ReadyCheckScreen(previous) else previous
        )
    }
}
