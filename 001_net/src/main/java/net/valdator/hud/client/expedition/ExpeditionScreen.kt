/*
 * Shows the expedition pages in Compose and draws native item and Pokemon previews on top of them.
 * compose() shares the frame clock, the second clock and the NativeRegistry with
 * ExpeditionContent, and it polls ExpeditionClientState for the current page. renderOverCompose()
 * reads the registry's entries and regions, turns the visible ones into views for the two preview
 * layers, and stores the draw context. compositeAfterCompose() must run after it, because it
 * composites both layers and then calls method_51452 on that stored context.
 */
package net.valdator.hud.client.expedition

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import kotlinx.coroutines.delay
import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.dailyonline.DailyOnlineItemLayer
import net.valdator.hud.client.tournament.PokemonPreviewLayer
import net.valdator.hud.client.ui.fitDensity
import net.minecraft.class_310
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast

class ExpeditionScreen : CubeComposeScreen() {
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 1000f, 668f)

    private val registry = NativeRegistry()
    private val itemLayer = DailyOnlineItemLayer()
    private val pokemonLayer = PokemonPreviewLayer()
    /**
     * frameClock is refreshed on every animated renderOverCompose call, and secondClock at most
     * once a second by the coroutine in compose; children read both through localFrame and
     * localSecond.
     */
    private val frameClock = mutableLongStateOf(System.currentTimeMillis())
    private val secondClock = mutableLongStateOf(System.currentTimeMillis())
    /**
     * The exit callback makes the same call as method_25419, so leaving through nav and leaving
     * directly behave alike.
     */
    internal val nav =
        ExpNav({ class_310.method_1551().method_1507(null) })

    /**
     * Set in renderOverCompose and cleared in method_25432; while it is null,
     * compositeAfterCompose skips method_51452.
     */
    @Volatile
    private var nativeContext: class_332? = null

    /**
     * Written during composition and read at render time, which is why it and animated are
     * volatile.
     */
    @Volatile
    private var modalOpen = false

    @Volatile
    private var animated = true

    override fun method_25426() {
        super.method_25426()
        redrawEveryFrame = true
        // The catalog is requested only while it is still null, but home is requested on every
        // call.
        if (ExpeditionClientState.catalog == null) ExpeditionClientState.request("catalog")
        ExpeditionClientState.request("home")
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape moves back through nav and is consumed here, so it never reaches super.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            nav.back()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    @Composable
    override fun compose() {
        androidx.compose.runtime.LaunchedEffect(Unit) {
            while (true) {
                delay(250)
                val now = System.currentTimeMillis()
                // The loop wakes every 250 ms but ticks only once 1000 ms have passed, so each
                // tick lags by at most about 250 ms.
                if (now - secondClock.longValue >= 1000) secondClock.longValue = now
            }
        }
        // Live refresh: poll the current page (faster on the slot page).
        val page = nav.page
        val slotIndex = nav.slotIndex
        // Keyed on page and slot, so navigating restarts the loop and its delay; pages other than
        // Home, Slot and Encounters are never polled, and no poll happens while the wizard is
        // launching.
        androidx.compose.runtime.LaunchedEffect(page, slotIndex) {
            while (true) {
                delay(if (nav.page == ExpPage.Slot) 4_000 else 6_000)
                if (!nav.wizard.launching) {
                    when (nav.page) {
                        ExpPage.Home -> ExpeditionClientState.request("home")
                        ExpPage.Slot -> ExpeditionClientState.request("slot", "index" to nav.slotIndex)
                        ExpPage.Encounters -> ExpeditionClientState.request("encounters")
                        else -> Unit
                    }
                }
            }
        }
        ExpeditionClientState.revision
        val requested = ExpeditionClientState.requestedPage
        // A requested page is handled once: it is cleared to null first, then "slot" opens the
        // slot in its second value and anything else goes home.
        androidx.compose.runtime.LaunchedEffect(requested) {
            val target = requested ?: return@LaunchedEffect
            ExpeditionClientState.requestedPage = null
            if (target.first == "slot") nav.openSlot(target.second) else nav.home()
        }
        modalOpen = nav.modal != null
        animated = true
        androidx.compose.runtime.CompositionLocalProvider(
            localFrame provides frameClock,
            localSecond provides secondClock,
            localNative provides registry,
        ) {
            ExpeditionContent(nav)
        }
    }

    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (animated) {
            frameClock.longValue = System.currentTimeMillis()
            // The clock is written outside composition, so apply notifications are sent to let
            // readers of frameClock see the new value.
            androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
        }
        nativeContext = context
        val client = class_310.method_1551()
        // Converts layout units to pixels, e.g. 480 / 960 = 0.5; coerceAtLeast(1) guards against
        // division by zero.
        val sx = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val sy = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        // Previews wait 190 ms after a page starts.
        val settled = System.currentTimeMillis() - nav.pageStartedAt > 190L
        // 3-D previews are drawn only once the page has settled and no modal is open;
        // each view is also gated by its own parent region so a sub-pixel content
        // overflow never draws a model on top of an overlapping band.
        val snapshot =
            if (modalOpen ||
                !settled ||
                registry.suppressed
            ) {
                emptyMap()
            } else {
                // The entries are copied with toMap before filtering, so this frame works on a
                // fixed set.
                registry.entries.toMap().filter { (_, view) ->
                    val region = if (view.region.isEmpty()) null else registry.regions[view.region]
                    if (view.region.isNotEmpty() && region == null) {
                        false // parent region not (yet) registered this frame — hide, never overdraw
                    } else if (region == null) {
                        true // views without a region are always drawn
                    } else {
                        // Keep the preview only while it lies within its region (1px tolerance).
                        view.rect.top >= region.top - 1f &&
                            view.rect.bottom <= region.bottom + 1f &&
                            view.rect.left >= region.left - 1f &&
                            view.rect.right <= region.right + 1f
                    }
                }
            }
        // Wrapping at one hour keeps the seconds below 3600, which keeps float precision for the
        // sine phases.
        val time = (System.currentTimeMillis() % 3_600_000L) / 1000f
        itemLayer.render(
            context,
            snapshot.filterValues { it.preview.isBlank() }.map { (key, view) ->
                val scaledW = (view.rect.right - view.rect.left) * sx
                val scaledH = (view.rect.bottom - view.rect.top) * sy
                // The low four hash bits add a 0 to 15 phase offset so previews don't pulse in
                // step.
                val until = time * 2.2f + (key.hashCode() and 0xF)
                // The item scale is the smaller side over 16, times 0.66, with a ±3% pulse: a 64
                // by 80 view gives 2.64, which varies between about 2.56 and 2.72; the next value
                // bobs the item by up to ±4.
                DailyOnlineItemLayer.View(
                    (view.rect.left * sx).toInt(),
                    (view.rect.top * sy).toInt(),
                    scaledW.toInt(),
                    scaledH.toInt(),
                    view.item,
                    minOf(scaledW, scaledH) / 16f * 0.66f *
                        (1f + 0.03f * sin(until.toDouble()).toFloat()),
                    4f * sin((until * 0.6f).toDouble()).toFloat(),
                    0,
                )
            },
        )
        pokemonLayer.render(
            context,
            snapshot.filterValues { it.preview.isNotBlank() }.map { (key, view) ->
                val width = ((view.rect.right - view.rect.left) * sx).toInt()
                val height = ((view.rect.bottom - view.rect.top) * sy).toInt()
                // Scale the model relative to the token width: larger tokens use a smaller ratio.
                val ratio = when {
                    view.dp >= 150f -> 0.034f
                    view.dp >= 90f -> 0.042f
                    else -> 0.048f
                }
                // The size is 12% of the height, so a height of 100 gives 12.
                val size = (height * 0.12f).toInt()
                // The floor of 0.5 applies to narrow tokens, e.g. under about 10 px wide at a
                // ratio of 0.048.
                val scale = (width * ratio).coerceAtLeast(0.5f)
                // The yaw sways by ±6 degrees around view.yaw, with a phase offset of 0 to 7 taken
                // from the key's hash.
                PokemonPreviewLayer.View(
                    key,
                    view.preview,
                    (view.rect.left * sx).toInt(),
                    (view.rect.top * sy).toInt(),
                    width,
                    height,
                    size,
                    scale,
                    0,
                    view.yaw + 12f * sin((time * 0.7f + (key.hashCode() and 7)).toDouble())
                        .toFloat() * 0.5f,
                    view.sleep,
                )
            },
            delta,
        )
    }

    override fun compositeAfterCompose() {
        // Both layers are composited before method_51452 runs on the context saved during the last
        // render.
        itemLayer.composite()
        pokemonLayer.composite()
        nativeContext?.method_51452()
    }

    override fun method_25410(client: class_310, width: Int, height: Int) {
        itemLayer.resize()
        pokemonLayer.resize()
        super.method_25410(client, width, height)
    }

    override fun method_25432() {
        // Clearing entries and regions leaves nothing for a later render to draw, and the layers
        // are resized here just as in method_25410.
        registry.entries.clear()
        registry.regions.clear()
        nativeContext = null
        itemLayer.resize()
        pokemonLayer.resize()
        super.method_25432()
    }

    /**
     * Makes the same call as nav's exit callback instead of delegating to super.
     */
    override fun method_25419() {
        class_310.method_1551().method_1507(null)
    }
}
