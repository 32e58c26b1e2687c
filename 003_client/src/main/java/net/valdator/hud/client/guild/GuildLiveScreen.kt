/*
 * Draws a guild interface as a Compose scene and picks a directory, workspace or landing view from
 * the shared GuildClientState, with a close button, toast, loading shield and confirmation dialog
 * on top. Nested composables report Pokemon preview slots through LocalGuildPokemon into a map
 * keyed by slot. renderOverCompose maps each stored rectangle into screen coordinates and hands
 * the list to PokemonPreviewLayer, and compositeAfterCompose merges that layer. Resizing resets
 * the layer, and method_25432 also drops every preview.
 */
package net.valdator.hud.client.guild

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

import java.util.concurrent.ConcurrentHashMap

import kotlin.math.min

import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.tournament.PokemonPreviewLayer
import net.valdator.hud.client.ui.CubeFonts
import net.minecraft.class_310
import net.minecraft.class_332

internal class GuildLiveScreen : CubeComposeScreen() {
    /**
     * Written by composition callbacks and read while rendering; a ConcurrentHashMap can be
     * iterated while entries change.
     */
    private val pokemonPreviews = ConcurrentHashMap<String, PokemonPreview>()
    private val pokemonLayer = PokemonPreviewLayer()

    /**
     * The scene shrinks to fit a 1180x700 layout inside a 20-pixel margin, but never grows past
     * baseDensity and never drops below 0.18. For example, a 610x370 framebuffer gives
     * min(590/1180, 350/700) = 0.5.
     */
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float {
        val windowScale = min(
            (framebufferWidth - 20f) / 1180f,
            (framebufferHeight - 20f) / 700f,
        )
        return min(baseDensity, windowScale).coerceAtLeast(0.18f)
    }

    @Composable
    override fun compose() {
        val generation = remember { mutableStateOf(0) }
        DisposableEffect(Unit) {
            // Each change notification bumps the counter; onDispose unregisters the listener so a
            // closed screen stops receiving updates.
            val listener = Runnable { generation.value += 1 }
            GuildClientState.addListener(listener)
            onDispose { GuildClientState.removeListener(listener) }
        }
        // Reading the counter makes every state change recompose this screen.
        generation.value
        val payload = GuildClientState.snapshot()
        val pokemonRequest = GuildClientState.action() == "guild.list" ||
            string(payload!!, "route") == "guild"
        // Previews are drawn only for the directory or the guild route, so stale slots from
        // another view are dropped here.
        if (!pokemonRequest && pokemonPreviews.isNotEmpty()) pokemonPreviews.clear()
        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
            // remember(this) keeps one callback per screen instance. A blank species removes its
            // slot; otherwise the slot's rectangle and size are stored or replaced.
            CompositionLocalProvider(LocalGuildPokemon provides remember(this) {
                { key, species, rect, size ->
                    if (species.isBlank()) pokemonPreviews.remove(key)
                    else pokemonPreviews[key] = PokemonPreview(rect, species, size)
                    Unit
                }
            }) {
                BoxWithConstraints(Modifier.fillMaxSize().background(Color(0xD9050608)), contentAlignment = Alignment.Center) {
                    // The panel is capped at the same 1180x700 size that sceneDensity fits to.
                    val width = maxWidth.coerceAtMost(1180.dp)
                    val height = maxHeight.coerceAtMost(700.dp)
                    Box(Modifier.width(width).height(height).padding(10.dp), contentAlignment = Alignment.TopStart) {
                        // The "guild.list" action takes priority over the payload's route.
                        when {
                            GuildClientState.action() == "guild.list" -> Directory(payload!!)
                            string(payload!!, "route") == "guild" -> Workspace(payload)
                            else -> Landing(payload)
                        }
                        GuildCloseButton(Modifier.align(Alignment.TopEnd).padding(top = 8.dp, end = 8.dp)) {
                            class_310.method_1551().method_1507(null)
                        }
                        FeedbackToast(Modifier.align(Alignment.TopEnd).padding(top = 38.dp))
                        if (GuildClientState.busy()) LoadingShield()
                        if (GuildClientState.hasConfirmation()) GuildConfirmationDialog()
                    }
                }
            }
        }
    }

    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val client = class_310.method_1551()
        val scaleX = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val scaleY = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        pokemonLayer.render(context, pokemonPreviews.map { (key, p) ->
            val rawHeight = ((p.rect.bottom - p.rect.top) * scaleY).toInt()
            // The model is scaled so its rendered height tracks the slot height, adjusted by size
            // relative to 96. For example, rawHeight 60 with size 96 gives 60/30 = 2, which is
            // raised to the 2.2 floor. With size 48, renderHeight is 120, giving 4 × 0.5 = 2.0.
            val renderHeight = rawHeight * 96f / p.size.coerceAtLeast(1)
            PokemonPreviewLayer.View(
                key,
                p.species,
                (p.rect.left * scaleX).toInt(),
                (p.rect.top * scaleY).toInt(),
                ((p.rect.right - p.rect.left) * scaleX).toInt(),
                rawHeight,
                0,
                scale = ((renderHeight / 30f).coerceIn(2.2f, 5f) * p.size / 96f),
            )
        }, delta)
    }

    override fun compositeAfterCompose() {
        // The layer is only composited when at least one preview exists.
        if (pokemonPreviews.isNotEmpty()) pokemonLayer.composite()
    }

    override fun method_25410(client: class_310, width: Int, height: Int) {
        // The layer is reset before the superclass handles the new size.
        pokemonLayer.resize()
        super.method_25410(client, width, height)
    }

    override fun method_25432() {
        // Clearing the previews here means a reopened screen starts with no leftover slots.
        pokemonPreviews.clear()
        pokemonLayer.resize()
        super.method_25432()
    }

    /**
     * rect is in composition pixels; size sets the preview scale relative to 96.
     */
    private data class PokemonPreview(val rect: Rect, val species: String, val size: Int)
}
