/*
 * A paused-game menu that draws its pages with Compose, crossfading between home, ratings,
 * settings and random-teleport pages and stacking an exit confirmation dialog on top. Pages report
 * preview slots through LocalRankingPokemon into a map, which renderOverCompose scales into GUI
 * coordinates for a PokemonPreviewLayer drawn over the Compose output. Escape presses and
 * confirmed exits only set flags, and method_25393 acts on them on the next tick. Escape presses
 * within 100 ms of method_25426 are ignored.
 */
package net.valdator.hud.client.menu

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp

import java.util.concurrent.ConcurrentHashMap

import net.valdator.hud.client.BuildEdition
import net.valdator.hud.client.compat.FlashbackIntegration
import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.cosmetics.WardrobeScreen
import net.valdator.hud.client.crates.CratesClientState
import net.valdator.hud.client.tournament.PokemonPreviewLayer
import net.valdator.hud.client.tournament.TournamentClientState
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_424
import org.lwjgl.glfw.GLFW

class PauseMenuScreen(private val openSettingsInitially: Boolean = false) : CubeComposeScreen() {
    private var page by mutableStateOf(if (openSettingsInitially) Page.SETTINGS else Page.HOME)
    private var confirmation by mutableStateOf<ExitConfirmation?>(null)
    /**
     * Set by the exit dialog's confirm action and consumed once in method_25393.
     */
    private var pendingServerExit = false
    private var pendingEscapeClose = false
    /**
     * Stays 0 until method_25426 runs, so before that every escape press is accepted.
     */
    private var acceptEscapeAfterNanos = 0L
    /**
     * Keyed by slot; blank species removes an entry, and method_25432 empties the map.
     */
    private val rankingPokemon = ConcurrentHashMap<String, RankingPokemon>()
    private val rankingPokemonLayer = PokemonPreviewLayer()

    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float {
        // Fits the 860x680 design plus an 11 px margin per side; for example, a 1920x1080
        // framebuffer gives min(1898/860, 1058/680) ≈ 1.56.
        val designScale = minOf((framebufferWidth - 22f) / 860f, (framebufferHeight - 22f) / 680f)
        // Never above baseDensity and never below 0.18, even on tiny framebuffers.
        return minOf(baseDensity, designScale).coerceAtLeast(0.18f)
    }

    override fun method_25426() {
        super.method_25426()
        val client = class_310.method_1551()
        // Refreshes run only when community features are on and client.field_1724 is non-null.
        if (BuildEdition.communityFeaturesEnabled() && client.field_1724 != null) {
            TournamentClientState.refresh()
            CratesClientState.catalog()
        }
        acceptEscapeAfterNanos = System.nanoTime() + ESC_OPEN_GUARD_NANOS
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape is consumed (returns true) even inside the guard window, so super never sees
            // it.
            if (System.nanoTime() >= acceptEscapeAfterNanos) pendingEscapeClose = true
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    @Composable
    override fun compose() {
        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
            CompositionLocalProvider(
                LocalRankingPokemon provides remember(this) {
                    { slot, species, rect, size ->
                        if (species.isBlank()) rankingPokemon.remove(slot) else rankingPokemon[slot] = RankingPokemon(species, rect, size)
                    }
                },
            ) {
                Box(Modifier.fillMaxSize().background(CubeStyle.background), contentAlignment = Alignment.Center) {
                    Box(Modifier.width(860.dp).height(680.dp), contentAlignment = Alignment.TopStart) {
                Crossfade(page, animationSpec = tween(160)) { active ->
                    when (active) {
                        Page.HOME -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // Callbacks are positional: ratings, settings, random teleport,
                            // wardrobe, server exit, recording cancel.
                            Home(
                                { page = Page.RATINGS },
                                { page = Page.SETTINGS },
                                { page = Page.RANDOM_TELEPORT },
                                { class_310.method_1551().method_1507(WardrobeScreen()) },
                                { requestServerExit() },
                                { requestRecordingCancel() },
                            )
                        }
                        Page.RATINGS -> Ratings { page = Page.HOME }
                        Page.SETTINGS -> SettingsV2 { page = Page.HOME }
                        Page.RANDOM_TELEPORT -> RandomTeleport { page = Page.HOME }
                    }
                }
                    }
                // Placed after the page box so the dialog draws above it; dismissing clears the
                // confirmation.
                confirmation?.let { ExitConfirmationDialog(it) { confirmation = null } }
                }
            }
        }
    }

    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, tickDelta: Float) {
        // Compose-space slot rects are scaled into GUI coordinates for the 3D preview layer.
        val client = class_310.method_1551()
        // The denominator is floored at 1 so a zero size cannot divide by zero.
        val sx = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val sy = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        rankingPokemonLayer.render(context, rankingPokemon.map { (slot, value) ->
            val rawH = ((value.rect.bottom - value.rect.top) * sy).toInt()
            // Slot size is normalised to a 96 reference; for example, rawH 48 at size 96 gives
            // slotPx 48 and markerScale 1.6, clamped to 2.2, so the final scale is 2.2.
            val slotPx = rawH * 96f / value.size.coerceAtLeast(1)
            val markerScale = (slotPx / 30f).coerceIn(2.2f, 5.0f)
            // Final scale is markerScale times size/96, so a size-48 slot with rawH 48 gives
            // slotPx 96, markerScale 3.2, and a scale of 1.6.
            PokemonPreviewLayer.View(slot, value.species, (value.rect.left * sx).toInt(), (value.rect.top * sy).toInt(), ((value.rect.right - value.rect.left) * sx).toInt(), rawH, 0, markerScale * value.size / 96f)
        }, tickDelta)
    }

    override fun compositeAfterCompose() {
        // Skipped when no slots are registered.
        if (rankingPokemon.isNotEmpty()) rankingPokemonLayer.composite()
    }

    override fun method_25410(client: class_310, width: Int, height: Int) {
        rankingPokemonLayer.resize()
        super.method_25410(client, width, height)
    }

    override fun method_25432() {
        // Clearing stops stale slots from drawing if the screen is shown again.
        rankingPokemon.clear()
        rankingPokemonLayer.resize()
        super.method_25432()
    }

    private data class RankingPokemon(val species: String, val rect: Rect, val size: Int)

    private fun requestServerExit() {
        confirmation = ExitConfirmation(
            "Выйти в главное меню?",
            "Вы точно уверены, что хотите выйти с сервера и вернуться в главное меню?",
            "Выйти",
            {
                // The dialog is cleared first; the exit itself waits for the next tick.
                confirmation = null
                pendingServerExit = true
            },
        )
    }

    private fun requestRecordingCancel() {
        confirmation = ExitConfirmation(
            "Отменить запись?",
            "Вы точно хотите отменить запись повтора? Восстановить её после отмены будет невозможно.",
            "Отменить запись",
            {
                confirmation = null
                // Closes the screen only when cancelRecording returns true; otherwise the menu
                // stays open.
                if (FlashbackIntegration.cancelRecording()) class_310.method_1551().method_1507(null)
            },
        )
    }

    override fun method_25393() {
        super.method_25393()
        if (pendingEscapeClose) {
            pendingEscapeClose = false
            // This may only close the dialog or return to home, so the tick goes on if this screen
            // is still current.
            method_25419()
            if (class_310.method_1551().field_1755 != this) return
        }
        if (!pendingServerExit) return
        pendingServerExit = false
        val client = class_310.method_1551()
        val integrated = client.method_1542()
        client.field_1687?.let { it.method_8525() }
        // Integrated sessions show a class_424 progress screen; otherwise method_18099 is called.
        if (integrated) {
            client.method_56134(class_424(class_2561.method_43471("menu.savingLevel")))
        } else {
            client.method_18099()
        }
        // Both branches end on a CubeTitleBootstrapScreen(true).
        client.method_1507(CubeTitleBootstrapScreen(true))
    }

    /**
     * Escape steps back one level at a time: dismiss the dialog, then return to home, and only
     * then close.
     */
    override fun method_25419() { if (confirmation != null) confirmation = null else if (page != Page.HOME) page = Page.HOME else super.method_25419() }

    companion object { private const val ESC_OPEN_GUARD_NANOS = 100_000_000L }
}
