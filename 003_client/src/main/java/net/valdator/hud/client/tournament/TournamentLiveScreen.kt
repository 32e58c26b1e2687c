/*
 * A Compose screen that shows live tournament state and recomposes whenever TournamentClientState
 * notifies its listeners. During composition, TournamentRoot reports each Pokemon preview's id,
 * species and rect into a shared map, and a volatile flag records whether previews may show. The
 * render passes read both, scale each rect by a width and height ratio, and pass the result to
 * PokemonPreviewLayer. Both close paths are blocked while a draft or ready check is pending.
 */
package net.valdator.hud.client.tournament

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import java.util.concurrent.ConcurrentHashMap
import net.valdator.hud.client.compose.CubeComposeScreen
import net.minecraft.class_310
import net.minecraft.class_332

class TournamentLiveScreen : CubeComposeScreen() {

    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float {
        // Fit the 1480x860 scene into the framebuffer with a 20px margin,
        // never scaling below 0.18.
        return minOf(baseDensity,
            minOf((framebufferWidth - 20f) / 1480f, (framebufferHeight - 20f) / 860f)
        ).coerceAtLeast(0.18f)
    }

    @Composable
    override fun compose() {
        val tick = remember { mutableIntStateOf(0) }
        // Registered once per composition lifetime and removed on dispose, so each notification
        // bumps the counter exactly once and no listener outlives the screen.
        DisposableEffect(Unit) {
            val listener = Runnable { tick.intValue++ }
            TournamentClientState.listen(listener)
            onDispose { TournamentClientState.removeListener(listener) }
        }
        // Reading the counter makes this composable depend on it, so each increment forces a
        // recomposition and a fresh snapshot.
        tick.intValue
        // A null snapshot throws here, so state must exist before the screen composes.
        val snapshot = TournamentClientState.snapshot()!!
        // Pokemon models are drawn only during the draft phase and while no
        // busy or confirmation overlay is shown.
        pokemonVisible = snapshot.string("phase") == "DRAFT"
            && !TournamentClientState.busy()
            && !TournamentClientState.hasConfirmation()
        // Outside the draft phase, stale rects are dropped so they cannot reappear when drafting
        // resumes.
        if (snapshot.string("phase") != "DRAFT") {
            pokemonPreviews.clear()
        }
        TournamentRoot(
            snapshot,
            onPokemonPreview = { id, species, rect -> pokemonPreviews[id] = PokemonPreview(rect, species) },
            onClose = {
                if (!TournamentClientState.draftPending() && !TournamentClientState.readyCheckPending()) {
                    class_310.method_1551().method_1507(null)
                }
            }
        )
    }

    override fun method_25419() {
        if (!TournamentClientState.draftPending() && !TournamentClientState.readyCheckPending()) {
            super.method_25419()
        }
    }

    private data class PokemonPreview(val rect: Rect, val species: String)

    /**
     * Written by composition callbacks and read in renderOverCompose; keying by id means repeated
     * reports overwrite rather than duplicate.
     */
    private val pokemonPreviews = ConcurrentHashMap<String, PokemonPreview>()
    private val pokemonLayer = PokemonPreviewLayer()
    @Volatile private var pokemonVisible = false

    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (!pokemonVisible) return
        val client = class_310.method_1551()
        // coerceAtLeast(1) avoids division by zero. For example, 960 / 1920 gives sx = 0.5, so a
        // rect left of 400 maps to x = 200.
        val sx = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val sy = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        val views = pokemonPreviews.map { (id, preview) ->
            val r = preview.rect
            PokemonPreviewLayer.View(
                id = id,
                species = preview.species,
                x = (r.left * sx).toInt(),
                y = (r.top * sy).toInt(),
                width = ((r.right - r.left) * sx).toInt(),
                height = ((r.bottom - r.top) * sy).toInt()
            )
        }
        pokemonLayer.render(context, views, delta)
    }

    override fun compositeAfterCompose() {
        if (pokemonVisible) pokemonLayer.composite()
    }

    override fun method_25410(client: class_310, width: Int, height: Int) {
        // The layer is resized before the base class handles the new dimensions.
        pokemonLayer.resize()
        super.method_25410(client, width, height)
    }

    override fun method_25432() {
        // The previews are cleared so no rects carry over once the screen is removed.
        pokemonPreviews.clear()
        pokemonLayer.resize()
        super.method_25432()
    }
}
