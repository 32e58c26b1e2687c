/*
 * Shows the pause menu as a Compose scene that switches between a home page and ratings, settings
 * and random-teleport pages, with an optional confirmation dialog on top. Navigation is held in
 * Compose state, so changing `page` or `confirmation` redraws the scene. Child composables report
 * Pokemon preview slots through `LocalRankingPokemon` into a shared map, and `renderOverCompose`
 * draws those previews over the Compose output. Escape presses and server exits only set flags.
 * Each `method_25393` call then acts on those flags, so closing and disconnecting never run inside
 * a key handler or a Compose callback.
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
import net.valdator.hud.client.ui.fitDensity
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_424

/**
 * `openSettingsInitially` only chooses the starting page; both pages still return to HOME through
 * their back callbacks.
 */
class PauseMenuScreen(
    private val openSettingsInitially: Boolean = false,
) : CubeComposeScreen() {
    /**
     * Last reported preview slot: `rect` is in Compose layout coordinates, and `size` is the
     * reference size used to derive the model scale.
     */
    private data class RankingPokemon(
        val species: String,
        val rect: Rect,
        val size: Int,
    )

    /**
     * Keyed by the slot key the composable supplies, so a slot that reports again replaces its
     * entry. It is written from the Compose callback and read in `renderOverCompose`.
     */
    private val rankingPokemon = ConcurrentHashMap<String, RankingPokemon>()
    private val rankingPokemonLayer = PokemonPreviewLayer()

    /**
     * Compose state, so assigning a new page makes the `Crossfade` below animate to it.
     */
    private var page by mutableStateOf(if (openSettingsInitially) Page.SETTINGS else Page.HOME)
    private var confirmation by mutableStateOf<ExitConfirmation?>(null)
    /**
     * Plain fields rather than Compose state: they are only read in `method_25393`, and that
     * method clears each flag before acting on it.
     */
    private var pendingServerExit = false
    private var pendingEscapeClose = false
    /**
     * Escape presses before this `System.nanoTime()` value are swallowed without closing anything.
     */
    private var acceptEscapeAfterNanos = 0L

    /**
     * Scales the fixed 860×680 design layout to fit the framebuffer.
     */
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 860f, 680f, 22f)

    override fun method_25426() {
        super.method_25426()
        // Refresh community data when the menu is opened while in a world.
        if (BuildEdition.communityFeaturesEnabled() && net.minecraft.class_310.method_1551().field_1724 != null) {
            TournamentClientState.refresh()
            CratesClientState.catalog()
        }
        // The guard is 100,000,000 ns, or 100 ms, after opening.
        acceptEscapeAfterNanos = System.nanoTime() + 100_000_000L
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean =
        if (keyCode != 256) {
            super.method_25404(keyCode, scanCode, modifiers)
        } else {
            if (System.nanoTime() >= acceptEscapeAfterNanos) pendingEscapeClose = true
            true
        }

    @Composable
    override fun compose() = MaterialTheme(typography = Typography(CubeFonts.minecraft)) {
        // A blank species removes the slot, which is how a composable clears its preview. Any
        // other species inserts or overwrites the entry for that key.
        CompositionLocalProvider(LocalRankingPokemon provides { key, species, rect, size ->
            if (species.isBlank()) rankingPokemon.remove(key)
            else rankingPokemon[key] = RankingPokemon(species, rect, size)
        }) {
        Box(Modifier.fillMaxSize().background(CubeStyle.background), Alignment.Center) {
            // Authored in design pixels; the scene density above fits this layout to the framebuffer.
            Box(Modifier.width(860.dp).height(680.dp), Alignment.TopStart) {
                // Cross-fades between pages over 160 ms whenever `page` changes.
                Crossfade(page, animationSpec = tween(160)) { active ->
                    when (active) {
                        Page.HOME -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                            Home(
                                onRatings = { page = Page.RATINGS },
                                onSettings = { page = Page.SETTINGS },
                                onRandomTp = { page = Page.RANDOM_TELEPORT },
                                onWardrobe = { class_310.method_1551().method_1507(WardrobeScreen()) },
                                onServerList = { requestServerExit() },
                                onCancelRecording = { requestRecordingCancel() },
                            )
                        }
                        Page.RATINGS -> Ratings({ page = Page.HOME })
                        Page.SETTINGS -> SettingsV2({ page = Page.HOME })
                        Page.RANDOM_TELEPORT -> RandomTeleport({ page = Page.HOME })
                    }
                }
                // Drawn after the page inside the same box, so the dialog sits above the current
                // page; dismissing it just clears `confirmation`.
                confirmation?.let { request ->
                    ExitConfirmationDialog(
                        request,
                        { confirmation = null },
                    )
                }
            }
        }
        }
    }

    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val client = class_310.method_1551()
        // Converts from `method_22683` pixels to screen units. `coerceAtLeast(1)` prevents
        // division by zero when that size is 0.
        val scaleX = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val scaleY = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        rankingPokemonLayer.render(
            context,
            rankingPokemon.map { (key, value) ->
                val height = ((value.rect.bottom - value.rect.top) * scaleY).toInt()
                // The model scale is clamp(height·96/size/30, 2.2, 5)·size/96. For example, height
                // 90 and size 48 give 180/30 = 6, which is clamped to 5, so the scale is 5·48/96 =
                // 2.5. Height 60 and size 96 give 2, which rises to 2.2.
                PokemonPreviewLayer.View(
                    key,
                    value.species,
                    (value.rect.left * scaleX).toInt(),
                    (value.rect.top * scaleY).toInt(),
                    ((value.rect.right - value.rect.left) * scaleX).toInt(),
                    height,
                    0,
                    ((height * 96f / value.size.coerceAtLeast(1)) / 30f).coerceIn(2.2f, 5f) * value.size / 96f,
                )
            },
            delta,
        )
    }

    override fun compositeAfterCompose() {
        // Skipped while no slot is registered.
        if (rankingPokemon.isNotEmpty()) rankingPokemonLayer.composite()
    }

    override fun method_25410(client: class_310, width: Int, height: Int) {
        // The layer is resized before `super` rebuilds the screen for the new size.
        rankingPokemonLayer.resize()
        super.method_25410(client, width, height)
    }

    override fun method_25432() {
        // Clearing the map means a reopened menu starts with no stale previews until composables
        // report again.
        rankingPokemon.clear()
        rankingPokemonLayer.resize()
        super.method_25432()
    }

    private fun requestServerExit() {
        confirmation = ExitConfirmation(
            "Выйти в главное меню?",
            "Вы точно уверены, что хотите выйти с сервера и вернуться в главное меню?",
            "Выйти",
            {
                confirmation = null
                // Only sets a flag; the disconnect runs on the next `method_25393` call.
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
                // The screen is closed only when `cancelRecording` reports success; otherwise the
                // menu stays open with the dialog dismissed.
                if (FlashbackIntegration.cancelRecording()) class_310.method_1551().method_1507(null)
            },
        )
    }

    override fun method_25393() {
        super.method_25393()
        // A pending Escape goes through `method_25419`, which may only step back one level. If
        // another screen has replaced this one, the method returns so that a pending exit is not
        // also processed.
        if (pendingEscapeClose) {
            pendingEscapeClose = false
            method_25419()
            if (class_310.method_1551().field_1755 != this) return
        }
        if (!pendingServerExit) return
        pendingServerExit = false
        val client = class_310.method_1551()
        // Read before `method_8525` and the disconnect calls, which choose the path from it.
        val singleplayer = client.method_1542()
        client.field_1687?.method_8525()
        if (singleplayer) client.method_56134(class_424(class_2561.method_43471("menu.savingLevel")))
        else client.method_18099()
        // Always opened last, whichever disconnect path ran.
        client.method_1507(CubeTitleBootstrapScreen(true))
    }

    override fun method_25419() {
        // Escape unwinds one level per press: first the dialog, then a non-home page, and only
        // from HOME does `super` close the screen.
        when {
            confirmation != null -> confirmation = null
            page != Page.HOME -> page = Page.HOME
            else -> super.method_25419()
        }
    }

    companion object {
        // Escape presses arriving this soon after the screen opens are ignored.
        private const val ESC_OPEN_GUARD_NANOS = 100_000_000L
    }
}
