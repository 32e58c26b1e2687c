package net.valdator.hud.client.tournament

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.ui.fitDensity
import net.minecraft.class_310
import net.minecraft.class_332

class TournamentLiveScreen : CubeComposeScreen() {
    /**
     * Pairs a preview's rectangle, in the units that renderOverCompose rescales, with the species
     * to draw in it.
     */
    private data class PokemonPreview(val rect: Rect, val species: String)

    /**
     * Filled by the composition callback and read during rendering; entries are only overwritten
     * by key or dropped by clear, never removed one by one.
     */
    private val pokemonPreviews = ConcurrentHashMap<String, PokemonPreview>()
    private val pokemonLayer = PokemonPreviewLayer()
    /**
     * Set in compose and read by renderOverCompose and compositeAfterCompose, so both passes see
     * the latest value.
     */
    @Volatile
    private var pokemonVisible = false

    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 1480f, 860f, 20f)

    @Composable
    override fun compose() {
        // The listener bumps this counter, and the change triggers a recomposition that takes a
        // fresh snapshot.
        var rev by remember { mutableIntStateOf(0) }
        // The Unit key registers the listener once per composition, and onDispose removes it so
        // state changes stop reaching a discarded screen.
        DisposableEffect(Unit) {
            val listener = Runnable { rev++ }
            TournamentClientState.listen(listener)
            onDispose { TournamentClientState.unlisten(listener) }
        }
        // Reading the counter subscribes this composition to state changes.
        rev
        val state = TournamentClientState.snapshot()
        // Previews show only during DRAFT while nothing is busy, no confirmation is up and no
        // tournament dialog is open.
        pokemonVisible = state.string("phase") == "DRAFT" &&
            !TournamentClientState.busy() &&
            !TournamentClientState.hasConfirmation() &&
            openTournamentDialogs == 0
        // Leaving DRAFT drops the stored rectangles, so old keys cannot render if a later draft
        // makes previews visible again.
        if (state.string("phase") != "DRAFT") pokemonPreviews.clear()
        TournamentRoot(
            state,
            { key, species, rect ->
                pokemonPreviews[key] = PokemonPreview(rect, species)
            },
            {
                // The close request is ignored while a draft pick or ready check is pending, the
                // same guard method_25419 applies.
                if (TournamentClientState.draftPending() || TournamentClientState.readyCheckPending()) {
                    return@TournamentRoot
                }
                class_310.method_1551().method_1507(null)
            },
        )
    }

    override fun method_25419() {
        if (TournamentClientState.draftPending() || TournamentClientState.readyCheckPending()) return
        super.method_25419()
    }

    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (!pokemonVisible) return
        val client = class_310.method_1551()
        // For example, with field_22789 at 1280 and method_4480 at 2560, scaleX is 0.5 and a rect
        // left of 400 becomes 200; coerceAtLeast(1) keeps a zero size from dividing by zero.
        val scaleX = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val scaleY = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        val views = pokemonPreviews.map { (key, preview) ->
            PokemonPreviewLayer.View(
                key,
                preview.species,
                (preview.rect.left * scaleX).toInt(),
                (preview.rect.top * scaleY).toInt(),
                ((preview.rect.right - preview.rect.left) * scaleX).toInt(),
                ((preview.rect.bottom - preview.rect.top) * scaleY).toInt(),
            )
        }
        pokemonLayer.render(context, views, delta)
    }

    override fun compositeAfterCompose() {
        // Runs only when render did, so the layer never composites a frame it skipped.
        if (pokemonVisible) pokemonLayer.composite()
    }

    override fun method_25410(client: class_310, width: Int, height: Int) {
        // The layer is resized before super rebuilds the screen at the new size.
        pokemonLayer.resize()
        super.method_25410(client, width, height)
    }

    override fun method_25432() {
        pokemonPreviews.clear()
        pokemonLayer.resize()
        super.method_25432()
    }

}
