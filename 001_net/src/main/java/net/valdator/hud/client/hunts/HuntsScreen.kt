/*
 * Draws the hunts screen from HuntsContent, then paints item and Pokémon previews on top at
 * rectangles that the Compose tree records in a shared NativeRegistry. compose() runs a clock
 * ticker and a page-dependent polling loop to HuntsClientState, and switches to any page it
 * requests. Each frame, renderOverCompose filters the registry, scales its rectangles and passes
 * view lists to the two layers. compositeAfterCompose then composites both layers.
 */
package net.valdator.hud.client.hunts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.snapshots.Snapshot
import kotlin.math.min
import kotlin.math.sin
import kotlinx.coroutines.delay
import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.dailyonline.DailyOnlineItemLayer
import net.valdator.hud.client.expedition.NativeRegistry
import net.valdator.hud.client.expedition.localFrame
import net.valdator.hud.client.expedition.localNative
import net.valdator.hud.client.expedition.localSecond
import net.valdator.hud.client.tournament.PokemonPreviewLayer
import net.valdator.hud.client.ui.fitDensity
import net.minecraft.class_310
import net.minecraft.class_332

internal class HuntsScreen : CubeComposeScreen() {
  /**
   * Passes a 1000 by 668 design size to fitDensity.
   */
  override fun sceneDensity(
    baseDensity: Float,
    framebufferWidth: Int,
    framebufferHeight: Int,
  ): Float = fitDensity(baseDensity, framebufferWidth, framebufferHeight, 1000f, 668f)

  private val registry = NativeRegistry()
  private val itemLayer = DailyOnlineItemLayer()
  private val pokemonLayer = PokemonPreviewLayer()
  /**
   * Holds the last context given to renderOverCompose so compositeAfterCompose can call
   * method_51452 on it. It is cleared when the screen closes.
   */
  @Volatile private var nativeContext: class_332? = null
  /**
   * Written during composition and read by the render filter.
   */
  @Volatile private var modalOpen = false
  /**
   * frameClock is refreshed on every render. secondClock advances only from the ticker in
   * compose().
   */
  private val frameClock = mutableLongStateOf(System.currentTimeMillis())
  private val secondClock = mutableLongStateOf(System.currentTimeMillis())
  val nav = HuntsNav { class_310.method_1551().method_1507(null) }

  override fun method_25426() {
    super.method_25426()
    redrawEveryFrame = true
    HuntsClientState.request("hunts")
  }

  override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
    // 256 is the escape key
    if (keyCode == 256) { nav.back(); return true }
    return super.method_25404(keyCode, scanCode, modifiers)
  }

  @Composable
  override fun compose() {
    LaunchedEffect(Unit) {
      while (true) {
        delay(250)
        val now = System.currentTimeMillis()
        // The ticker wakes every 250 ms but writes only after at least 1000 ms, so secondClock
        // moves in steps of roughly 1000 to 1250 ms.
        if (now - secondClock.longValue >= 1_000) secondClock.longValue = now
      }
    }
    // Keyed on nav.page, so the loop restarts on each page change. The first request comes only
    // after one delay, and other pages never poll.
    LaunchedEffect(nav.page) {
      while (true) {
        delay(if (nav.page == HuntsPage.Bingo) 10_000L else 5_000L)
        when (nav.page) {
          HuntsPage.Hunts -> HuntsClientState.request("hunts")
          HuntsPage.Bingo -> HuntsClientState.request("bingo")
          else -> Unit
        }
      }
    }
    // Read so that the screen recomposes on state updates
    val revision = HuntsClientState.revision
    // Setting requestedPage to null relaunches this effect, which then returns at once. Unknown
    // names fall back to the hunts page.
    val requested = HuntsClientState.requestedPage
    LaunchedEffect(requested) {
      val value = requested ?: return@LaunchedEffect
      HuntsClientState.requestedPage = null
      when (value) {
        "bingo" -> nav.bingo()
        "leaders" -> nav.leaders()
        else -> nav.hunts()
      }
    }
    modalOpen = nav.modal != null
    CompositionLocalProvider(
      localFrame provides frameClock,
      localSecond provides secondClock,
      localNative provides registry,
    ) { HuntsContent(nav) }
  }

  override fun method_25432() {
    HuntsClientState.request("closed")
    // Clearing the registry drops rectangles left over from this session before the screen is
    // shown again.
    registry.entries.clear(); registry.regions.clear(); nativeContext = null
    itemLayer.resize(); pokemonLayer.resize()
    super.method_25432()
  }

  override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
    frameClock.longValue = System.currentTimeMillis()
    // frameClock is written outside composition, and this pushes the change to its readers.
    Snapshot.sendApplyNotifications()
    nativeContext = context
    val client = class_310.method_1551()
    // Registry rectangles are multiplied by sx and sy. coerceAtLeast(1) keeps a zero size from
    // dividing by zero.
    val sx = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
    val sy = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
    // Native layers stay hidden until the page transition has settled
    val entitiesReady = System.currentTimeMillis() - nav.pageStartedAt > 190
    val visibleEntries =
      if (!entitiesReady) emptyMap()
      else registry.entries.toMap().filter { (key, entry) ->
        val modal = key.startsWith("modal-")
        // Keys starting with "modal-" render only while a modal is open, and all other keys render
        // only while none is.
        if (modalOpen != modal) return@filter false
        val region = registry.regions[entry.region]
        // An entry with an empty region always shows. Otherwise its region must exist and contain
        // its rect within a 1-unit margin.
        entry.region.isEmpty() || region != null && entry.rect.top >= region.top - 1f && entry.rect.bottom <= region.bottom + 1f && entry.rect.left >= region.left - 1f && entry.rect.right <= region.right + 1f
      }
    // Seconds within the current hour. For example, 3,600,500 ms gives 0.5, which keeps the float
    // small.
    val clock = System.currentTimeMillis() % 3_600_000L / 1000f
    val items = visibleEntries.filterValues { it.preview.isBlank() }.map { (key, entry) ->
      val width = (entry.rect.right - entry.rect.left) * sx
      val height = (entry.rect.bottom - entry.rect.top) * sy
      // The 0 to 15 offset from the key hash puts the items out of phase with each other.
      val seed = clock * 2.2f + (key.hashCode() and 15)
      // For a 32 by 48 rect, the scale is 32 / 16 × 0.66 = 1.32, pulsing by ±3%.
      DailyOnlineItemLayer.View((entry.rect.left * sx).toInt(), (entry.rect.top * sy).toInt(), width.toInt(), height.toInt(), entry.item, min(width, height) / 16f * .66f * (1 + .03f * sin(seed)), 4 * sin(seed * .6f), 0)
    }
    itemLayer.render(context, items)
    val pokemon = visibleEntries.filterValues { it.preview.isNotBlank() }.map { (key, entry) ->
      val left = (entry.rect.left * sx).toInt(); val top = (entry.rect.top * sy).toInt()
      val width = ((entry.rect.right - entry.rect.left) * sx).toInt(); val height = ((entry.rect.bottom - entry.rect.top) * sy).toInt()
      // A width of 100 with dp 120 gives 100 × 0.042 = 4.2, and the result is never below 0.5.
      val base = if (entry.dp >= 150f) .034f else if (entry.dp >= 90f) .042f else .048f
      // The yaw sways by ±6 around entry.yaw.
      PokemonPreviewLayer.View(key, entry.preview, left, top, width, height, (height * .12f).toInt(), (width * base).coerceAtLeast(.5f), 0, entry.yaw + 12f * sin(clock * .7f + (key.hashCode() and 7)) * .5f)
    }
    pokemonLayer.render(context, pokemon, delta)
  }

  override fun compositeAfterCompose() {
    itemLayer.composite()
    pokemonLayer.composite()
    nativeContext?.method_51452()
  }
  override fun method_25410(client: class_310, width: Int, height: Int) {
    itemLayer.resize()
    pokemonLayer.resize()
    super.method_25410(client, width, height)
  }

  override fun method_25419() = class_310.method_1551().method_1507(null)

}
