/*
 * Builds a Compose guild screen that recomposes whenever GuildClientState notifies its listeners,
 * then shows directory, workspace or landing content based on the current action and payload
 * route. During composition, child composables report item and Pokémon slots through two
 * composition locals, and their rectangles are kept in maps keyed by slot. After the Compose pass,
 * renderOverCompose rescales those rectangles and hands them to the two layers.
 * compositeAfterCompose then composites the layers unless a guild overlay is open.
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
import androidx.compose.ui.unit.dp
import java.util.concurrent.ConcurrentHashMap
import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.dailyonline.DailyOnlineItemLayer
import net.valdator.hud.client.tournament.PokemonPreviewLayer
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.fitDensity
import net.minecraft.class_310
import net.minecraft.class_332

class GuildLiveScreen : CubeComposeScreen() {
    /**
     * Each entry stays until its slot reports a blank value, the page stops showing previews, or
     * the screen closes (method_25432). Composition writes to these maps and the render pass reads
     * them.
     */
    private val pokemonPreviews = ConcurrentHashMap<String, PokemonPreview>()
    private val pokemonLayer = PokemonPreviewLayer()
    private val itemViews = ConcurrentHashMap<String, ItemView>()
    private val itemLayer = DailyOnlineItemLayer()

    /**
     * The 1180 by 700 figures match the panel cap applied in compose, so density fitting and
     * layout work from the same target size.
     */
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 1180f, 700f, 20f)

    @Composable
    override fun compose() {
        val generation = remember { mutableStateOf(0) }
        DisposableEffect(Unit) {
            // Each notification bumps the counter, and because compose reads it, the whole screen
            // recomposes. The listener is removed on dispose so the state no longer calls into a
            // screen that has been disposed.
            val listener = Runnable { generation.value++ }
            GuildClientState.addListener(listener)
            onDispose { GuildClientState.removeListener(listener) }
        }
        // Read the counter so state changes from the listener trigger recomposition.
        generation.value
        val payload = GuildClientState.snapshot()
        // Previews appear only on the directory or on the "guild" route. On other pages both maps
        // are emptied, so slots left over from an earlier page are not drawn.
        val showsPokemonPreviews = GuildClientState.action() == "guild.list" || string(payload!!, "route") == "guild"
        if (!showsPokemonPreviews && pokemonPreviews.isNotEmpty()) {
            pokemonPreviews.clear()
        }
        if (!showsPokemonPreviews && itemViews.isNotEmpty()) {
            itemViews.clear()
        }

        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
            CompositionLocalProvider(
                LocalGuildItem provides { key, item, rect ->
                    if (item.isBlank()) {
                        // A blank item string removes the slot rather than storing it.
                        itemViews.remove(key)
                    } else {
                        itemViews[key] = ItemView(rect, item)
                    }
                },
            ) {
                CompositionLocalProvider(
                    LocalGuildPokemon provides { key, species, rect, size ->
                        if (species.isBlank()) {
                            pokemonPreviews.remove(key)
                        } else {
                            pokemonPreviews[key] = PokemonPreview(rect, species, size)
                        }
                    },
                ) {
                    BoxWithConstraints(Modifier.fillMaxSize().background(CubeStyle.scrim), contentAlignment = Alignment.Center) {
                        // The panel is capped at 1180 by 700 dp and centred on the scrim. Smaller
                        // windows use their full size.
                        val width = maxWidth.coerceAtMost(1180.dp)
                        val height = maxHeight.coerceAtMost(700.dp)
                        Box(Modifier.width(width).height(height).padding(10.dp), contentAlignment = Alignment.TopStart) {
                            if (GuildClientState.action() == "guild.list") {
                                Directory(payload!!)
                            } else if (string(payload!!, "route") == "guild") {
                                Workspace(payload)
                            } else {
                                Landing(payload)
                            }
                            GuildCloseButton(
                                modifier = Modifier.align(Alignment.TopEnd).padding(top = 8.dp, end = 8.dp),
                                onClose = { class_310.method_1551().method_1507(null) },
                            )
                            FeedbackToast(
                                modifier = Modifier.align(Alignment.TopEnd).padding(top = 38.dp),
                            )
                            // The loading shield and the confirmation dialog come after the
                            // content and the close button, so they are drawn over them.
                            if (GuildClientState.busy()) {
                                LoadingShield()
                            }
                            if (GuildClientState.hasConfirmation()) {
                                GuildConfirmationDialog()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val client = class_310.method_1551()
        // sx and sy convert layout coordinates into this screen's coordinates, and the divisor is
        // floored at 1 to avoid dividing by zero. For example, with field_22789 at 640 and a
        // divisor of 1280, sx is 0.5 and a rect left of 200 becomes 100.
        val sx = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val sy = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        pokemonLayer.render(
            context,
            (if (guildOverlayOpen()) emptyMap() else pokemonPreviews).map { (key, p) ->
                val rawHeight = ((p.rect.bottom - p.rect.top) * sy).toInt()
                // The height is normalized to a size of 96 before the scale is clamped, then
                // scaled back by size. For example, rawHeight 60 with size 48 gives 120,
                // pixelScale 4.0 and a final scale of 2.0. rawHeight 30 with size 96 gives 1.0,
                // which is clamped up to 2.2.
                val authoredHeight = rawHeight * 96f / p.size.coerceAtLeast(1)
                val pixelScale = (authoredHeight / 30f).coerceIn(2.2f, 5.0f)
                PokemonPreviewLayer.View(key, p.species, (p.rect.left * sx).toInt(), (p.rect.top * sy).toInt(), ((p.rect.right - p.rect.left) * sx).toInt(), rawHeight, 0, pixelScale * p.size / 96f)
            },
            delta,
        )
        itemLayer.render(context, (if (guildOverlayOpen()) emptyMap() else itemViews).map { (_, v) ->
            val w = (v.rect.right - v.rect.left) * sx
            val h = (v.rect.bottom - v.rect.top) * sy
            // The item scale follows the shorter side. For example, a 32 by 24 box gives 24 / 16 ×
            // 0.66 = 0.99.
            DailyOnlineItemLayer.View((v.rect.left * sx).toInt(), (v.rect.top * sy).toInt(), w.toInt(), h.toInt(), v.item, minOf(w, h) / 16f * .66f)
        })
    }

    override fun compositeAfterCompose() {
        // Each layer is composited only when it has views and no guild overlay is open, the same
        // condition under which renderOverCompose passes it non-empty data.
        if (itemViews.isNotEmpty() && !guildOverlayOpen()) itemLayer.composite()
        if (pokemonPreviews.isNotEmpty() && !guildOverlayOpen()) pokemonLayer.composite()
    }

    override fun method_25410(client: class_310, width: Int, height: Int) {
        // Both layers are resized before the base screen handles the new size.
        pokemonLayer.resize()
        itemLayer.resize()
        super.method_25410(client, width, height)
    }

    override fun method_25432() {
        // Clearing the maps means a reopened screen does not draw slots left from the last
        // session.
        pokemonPreviews.clear()
        itemViews.clear()
        pokemonLayer.resize()
        itemLayer.resize()
        super.method_25432()
    }

    /**
     * rect is in layout coordinates as reported during composition. size is the value that the 96
     * reference is divided by.
     */
    private data class PokemonPreview(val rect: Rect, val species: String, val size: Int)
    private data class ItemView(val rect: Rect, val item: String)
}
