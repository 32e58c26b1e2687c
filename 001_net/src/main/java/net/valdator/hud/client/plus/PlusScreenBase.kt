/*
 * Hosts a Compose-drawn screen, fitted to a 1000×668 design size by default, and draws native item
 * and Pokémon previews over it from views that the Compose content registers in a shared
 * NativeRegistry. compose publishes that registry, a per-frame clock and a roughly once-per-second
 * clock through composition locals, so subclass content can register views and animate. Each
 * renderOverCompose refreshes the frame clock and filters the registered views by layer, region
 * and time since opening. It then scales their rects and hands each one to either the item layer
 * or the Pokémon layer. compositeAfterCompose composites both layers and then flushes the stored
 * draw context. Closing empties the registry and resets both layers, and a resize also resets the
 * layers.
 */
package net.valdator.hud.client.plus

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.em

import kotlinx.coroutines.delay

import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.dailyonline.DailyOnlineItemLayer
import net.valdator.hud.client.expedition.NativeRegistry
import net.valdator.hud.client.expedition.localFrame
import net.valdator.hud.client.expedition.localNative
import net.valdator.hud.client.expedition.localSecond
import net.valdator.hud.client.tournament.PokemonPreviewLayer
import net.valdator.hud.client.ui.fitDensity

import kotlin.math.min
import kotlin.math.sin

/**
 * One open Plus UI surface, with its own native-view registry.
 */
abstract class PlusScreenBase(
    private val designWidth: Float = 1000f,
    private val designHeight: Float = 668f
) : CubeComposeScreen() {

    /**
     * Filled by subclass content through localNative; its entries and regions are read every frame
     * and emptied on close.
     */
    private val registry = NativeRegistry()
    private val itemLayer = DailyOnlineItemLayer()
    private val pokemonLayer = PokemonPreviewLayer()
    private val frameClock: MutableLongState = mutableLongStateOf(System.currentTimeMillis())
    /**
     * Advanced only by the polling loop in compose, so readers of localSecond see a change at most
     * about once per second.
     */
    private val secondClock = mutableLongStateOf(System.currentTimeMillis())
    /** Draw context of the current frame; flushed after the native layers are composited. */
    @Volatile private var nativeContext: net.minecraft.class_332? = null

    /** While true, only native views with "modal-" keys are drawn; otherwise only the others. */
    @Volatile @set:JvmName("changeModalOpen") protected var modalOpen = false

    /** Some screens set [modalOpen] through this call. */
    protected fun setModalOpen(open: Boolean) { modalOpen = open }
    /** Wall-clock ms when this surface was opened; native views stay hidden for the first 190 ms. */
    @Volatile @set:JvmName("changePageStartedAt") protected var pageStartedAt = System.currentTimeMillis()

    /** Some screens restart the page timer through this call. */
    protected fun setPageStartedAt(ms: Long) { pageStartedAt = ms }

    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, designWidth, designHeight)

    @Composable
    protected abstract fun content()

    /** Called on Escape. Return true when consumed; otherwise the screen closes. */
    protected open fun onEscape(): Boolean = false

    /** Hooks for subclasses, called when the screen opens and closes. */
    protected open fun onOpened() {}
    protected open fun onClosed() {}

    /**
     * Runs super first, then turns on per-frame redraw so the clocks keep animating, then calls
     * the subclass hook.
     */
    override fun method_25426() {
        super.method_25426()
        redrawEveryFrame = true
        onOpened()
    }

    /**
     * Escape is always reported as handled: when onEscape returns false, the client's method_1507
     * is called with null. Any other key goes to super.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            if (!onEscape()) net.minecraft.class_310.method_1551().method_1507(null)
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    @Composable
    override fun compose() {
        // Keyed on Unit, so one loop runs for as long as compose stays in the composition, and it
        // is cancelled when compose leaves.
        LaunchedEffect(Unit) {
            while (true) {
                delay(250)
                val timeMs = System.currentTimeMillis()
                // Polling every 250 ms puts updates 1000 to 1250 ms apart. For example, with the
                // clock at 10_000, the check at 11_000 sees a difference of exactly 1000 and
                // updates.
                if (timeMs - secondClock.longValue >= 1_000) secondClock.longValue = timeMs
            }
        }
        CompositionLocalProvider(
            localFrame provides frameClock,
            localSecond provides secondClock,
            localNative provides registry
        ) {
            // Shared line height for all text on the page.
            ProvideTextStyle(LocalTextStyle.current.merge(TextStyle(lineHeight = 1.3.em)), content = { content() })
        }
    }

    /**
     * onClosed runs before the registry is emptied, so the hook still sees the registered views;
     * super runs last.
     */
    override fun method_25432() {
        onClosed()
        registry.entries.clear()
        registry.regions.clear()
        nativeContext = null
        itemLayer.resize()
        pokemonLayer.resize()
        super.method_25432()
    }

    // Draws the registered native item and Pokémon views over the Compose frame.
    override fun renderOverCompose(context: net.minecraft.class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The frame clock is written before sendApplyNotifications, so readers of localFrame are
        // notified of this frame's time.
        frameClock.longValue = System.currentTimeMillis()
        androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
        // Kept for compositeAfterCompose, which flushes it.
        nativeContext = context
        val mc = net.minecraft.class_310.method_1551()
        // coerceAtLeast(1) keeps the divisor nonzero. For example, field_22789 = 960 over
        // method_4480 = 1920 gives sx = 0.5.
        val sx = field_22789.toFloat() / mc.method_22683().method_4480().coerceAtLeast(1)
        val sy = field_22790.toFloat() / mc.method_22683().method_4507().coerceAtLeast(1)
        // The difference must exceed 190 ms; until then tracked is empty and both layers receive
        // empty lists.
        val settled = System.currentTimeMillis() - pageStartedAt > 190
        // Once settled, draw only views of the current layer (page or modal); a view with a region
        // needs that region registered and must lie inside it, with 1px of slack.
        val tracked = if (!settled) emptyMap() else registry.entries.toMap().filter { (key, view) ->
            if (modalOpen != key.startsWith("modal-")) return@filter false
            // A blank region name leaves the view unconstrained.
            val region = if (view.region.isEmpty()) null else registry.regions[view.region]
            // A view that names a region nobody has registered is hidden.
            if (view.region.isNotEmpty() && region == null) return@filter false
            // With a region top of 100, a view top of 99.5 passes and 98.9 fails.
            region == null || view.rect.run {
                top >= region.top - 1f && bottom <= region.bottom + 1f &&
                    left >= region.left - 1f && right <= region.right + 1f
            }
        }
        // Seconds within the current hour, for the idle animations.
        val t = (System.currentTimeMillis() % 3_600_000) / 1_000f
        // A blank preview sends the view to the item layer and a nonblank one to the Pokémon
        // layer, so each tracked view lands in exactly one layer.
        itemLayer.render(context, tracked.filterValues { it.preview.isBlank() }.map { (id, v) ->
            val width = v.rect.width * sx
            val height = v.rect.height * sy
            // The low four bits of the key's hash give offsets 0 to 15, so item views do not pulse
            // in step.
            val phase = t * 2.2f + (id.hashCode() and 0x0f)
            // For a 32×48 px view, iconScale is 32/16 × 0.66 = 1.32, pulsing by ±3%.
            DailyOnlineItemLayer.View(
                x = (v.rect.left * sx).toInt(), y = (v.rect.top * sy).toInt(),
                width = width.toInt(), height = height.toInt(),
                itemId = v.item, scale = min(width, height) / 16f * 0.66f * (1f + 0.03f * sin(phase)),
                rotation = 4f * sin(phase * 0.6f), modelData = 0
            )
        })
        pokemonLayer.render(context, tracked.filterValues { it.preview.isNotBlank() }.map { (id, v) ->
            val widthPx = ((v.rect.width * sx).toInt())
            val heightPx = ((v.rect.height * sy).toInt())
            // The pedestal is 12% of the height, truncated: 100 px gives 12.
            val pedestal = (heightPx * 0.12f).toInt()
            // Model scale per pixel of width, by the view's dp size.
            val ratio = when {
                v.dp >= 150f -> 0.034f
                v.dp >= 90f -> 0.042f
                else -> 0.048f
            }
            // For widthPx = 200 and dp = 100 the ratio is 0.042, giving a scale of 8.4. For
            // widthPx = 10 and dp = 50, 0.48 is raised to the 0.5 floor.
            val scale = (widthPx * ratio).coerceAtLeast(0.5f)
            // The low three bits of the key's hash give offsets 0 to 7.
            val phase = t * 0.7f + (id.hashCode() and 7)
            // The sway reaches at most 6 either side of v.yaw, since 12 × 0.5 = 6.
            PokemonPreviewLayer.View(
                key = id, species = v.preview,
                x = (v.rect.left * sx).toInt(), y = (v.rect.top * sy).toInt(),
                width = widthPx, height = heightPx, modelYOffset = pedestal,
                modelScale = scale, modelXOffset = 0, rotationY = v.yaw + 12f * sin(phase) * 0.5f,
                sleep = v.sleep
            )
        }, delta)
    }

    /**
     * Depends on renderOverCompose having run this frame. nativeContext is null before the first
     * frame and after close, and then no flush happens.
     */
    override fun compositeAfterCompose() {
        itemLayer.composite()
        pokemonLayer.composite()
        // Flush this frame's draw context after the native layers.
        nativeContext?.method_51452()
    }

    /**
     * Both layers are reset before super handles the new size.
     */
    override fun method_25410(client: net.minecraft.class_310, width: Int, height: Int) {
        itemLayer.resize(); pokemonLayer.resize(); super.method_25410(client, width, height)
    }

    /**
     * Makes the same client call as the unconsumed Escape path.
     */
    override fun method_25419() {
        net.minecraft.class_310.method_1551().method_1507(null)
    }
}
