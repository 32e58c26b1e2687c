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
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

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

/*
 * Builds the expedition window: a fixed-size column holding a header and the current subpage,
 * drawn over a gradient backdrop with particles, with an optional modal and a toast layered above.
 * ExpeditionContent scales the base text and passes an ExpNav to ExpeditionBody, which routes
 * nav.page to one page composable and replays a short fade-in whenever the page or wizard step
 * changes. Header and PlayerChip read ExpeditionClientState.home, and ToastHost reads
 * ExpeditionClientState.toast. ConfirmDialog is a public building block that closes itself through
 * nav.dismiss. Page, modal and wizard state all live in ExpNav, which every piece reads and some
 * of them change.
 */


/**
 * Шапка макета: кнопка «Назад» (на подстраницах), заголовок и подзаголовок, плашка игрока
 * (уровень, опыт, баланс), «Закрыть».
 */
@Composable
private fun Header(nav: ExpNav) {
    // home may be null, and then the player chip is left out while the rest of the header still
    // renders.
    val home = ExpeditionClientState.home

    // This when has no else branch, so it must name every ExpPage, and a new page will not compile
    // until it gets a title here.
    val title = when (nav.page) {
        ExpPage.Home -> "Штаб экспедиций"
        ExpPage.Wizard -> "Новая экспедиция"
        ExpPage.Slot -> "Экспедиция"
        ExpPage.Contracts -> "Контракты"
        ExpPage.Rankings -> "Рейтинг исследователей"
        ExpPage.Encounters -> "Встречи в пути"
        ExpPage.Supplies -> "Припасы"
        ExpPage.Help -> "Справка"
    }
    // Only Home has its own subtitle, and every other page shows the generic one.
    val sub = when (nav.page) {
        ExpPage.Home -> "Отправляйте покемонов в далёкие края и забирайте добычу"
        else -> "Экспедиции"
    }

    Row(
        Modifier.fillMaxWidth().height(48.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back appears on every page except Home. Both it and Close are disabled while
        // nav.wizard.launching is true, so the window can be neither left nor closed mid-launch.
        if (nav.page != ExpPage.Home) {
            CubeButton("Назад", icon = "arrow-left", enabled = !nav.wizard.launching) {
                UiSounds.play(UiSounds.Kind.CLICK); nav.back()
            }
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) gives the title column all the width left after the buttons and chip, and the
        // single-line ellipsis keeps a long title from pushing them aside.
        Column(Modifier.weight(1f)) {
            Text(title.uppercase(), color = CubeStyle.text, fontSize = 17.sp,
                fontWeight = FontWeight.Bold, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            Text(sub, color = CubeStyle.muted, fontSize = CubeType.caption, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
        }
        if (home != null) {
            PlayerChip(home.player)
            Spacer(Modifier.width(10.dp))
        }
        CubeButton("Закрыть", icon = "close", enabled = !nav.wizard.launching) {
            UiSounds.play(UiSounds.Kind.CLICK)
            class_310.method_1551().method_1507(null)
        }
    }
}

/** Плашка игрока: уровень, полоса опыта до следующего, баланс. */
@Composable
private fun PlayerChip(player: ExpPlayer) {
    val shape = RoundedCornerShape(10.dp)

    Row(
        Modifier.height(36.dp).clip(shape).background(expPanel, shape)
            .border(1.dp, CubeStyle.border, shape).padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Pill("Ур. ${player.level}", expAccent)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.width(96.dp)) {
            Text("${player.xp} / ${player.xpNext} опыта", color = CubeStyle.muted, fontSize = 9.sp,
                maxLines = 1)
            Spacer(Modifier.height(2.dp))
            Box(
                Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(3.dp))
                    .background(Color.White.copy(alpha = 0.10f))
            ) {
                // This is the fill fraction of the XP bar. For example, 30 of 120 gives 0.25.
                // Values outside the range are clamped, so 150 of 120 draws a full bar and
                // negative xp draws none.
                val frac = (player.xp.toFloat() / player.xpNext.toFloat()).coerceIn(0f, 1f)
                Box(Modifier.fillMaxWidth(frac).height(5.dp).background(expAccent,
                    RoundedCornerShape(3.dp)))
            }
        }
        // The balance is drawn only when balanceOk is true; otherwise the chip ends after the XP
        // bar.
        if (player.balanceOk) {
            Spacer(Modifier.width(10.dp))
            CubeIcon("money", expGold, size = 14.dp)
            Spacer(Modifier.width(4.dp))
            Text(player.balance, color = expGold, fontSize = CubeType.label,
                fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}

/** Всплывашка результата действия — поверх любой страницы, прячется сама. */
@Composable
private fun ToastHost() {
    val toast = ExpeditionClientState.toast
    // Тост, лежавший до открытия окна, всплывать не должен.
    val baseline = remember { ExpeditionClientState.toast?.id ?: 0 }
    var shown by remember { mutableStateOf<ExpToast?>(null) }
    // The effect is keyed on the toast id, so each new toast restarts it and cancels the previous
    // one's pending delay. A newer toast therefore replaces the old one at once and gets its own
    // full 3.4 seconds.
    LaunchedEffect(toast?.id) {
        if (toast != null && toast.id > baseline) {
            shown = toast
            UiSounds.play(if (toast.ok) UiSounds.Kind.CONFIRM else UiSounds.Kind.ERROR)
            delay(3400)
            // The id check keeps this line from hiding a different toast that has taken this one's
            // place.
            if (shown?.id == toast.id) shown = null
        }
    }

    // Nothing is drawn while no toast is shown.
    val t = shown ?: return

    val color = if (t.ok) CubeStyle.success else CubeStyle.danger

    Box(Modifier.fillMaxSize().padding(top = 18.dp), contentAlignment = Alignment.TopCenter) {
        val shape = RoundedCornerShape(10.dp)

        Row(
            Modifier.clip(shape).background(Color(0xF0101419L), shape)
                .border(2.dp, color, shape).padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CubeIcon(if (t.ok) "check" else "warning", color, size = 16.dp)
            Spacer(Modifier.width(8.dp))
            Text(t.message, color = CubeStyle.text, fontSize = 11.sp,
                fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Диалог подтверждения с двумя кнопками. Клик мимо панели закрывает диалог.
 */
@Composable
fun ConfirmDialog(
    nav: ExpNav,
    title: String,
    lines: List<String>,
    confirm: String,
    danger: Boolean = false,
    onConfirm: () -> Unit,
) {
    // The full-screen scrim catches clicks outside the panel and dismisses the dialog.
    Box(
        Modifier.fillMaxSize().background(Color(0xCC03050AL))
            .clickable { nav.dismiss() },
        contentAlignment = Alignment.Center,
    ) {
        // danger switches both the panel tint and the confirm button's style.
        val tint = if (danger) CubeStyle.danger else expAccent

        // The empty clickable on the panel consumes clicks inside it, so they never reach the
        // scrim's dismiss handler.
        ExpPanel(Modifier.width(440.dp).clickable { }, tint, true, 14.dp) {
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, color = CubeStyle.text, fontSize = 15.sp,
                    fontWeight = FontWeight.Bold)

                for (line in lines) {
                    Text(line, color = CubeStyle.muted, fontSize = 11.sp)
                }

                Spacer(Modifier.height(6.dp))

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    ExpButton("Отмена", Modifier.weight(1f), primary = false) { nav.dismiss() }
                    // Confirm dismisses the dialog first and then calls onConfirm, while Cancel
                    // only dismisses.
                    ExpButton(confirm, Modifier.weight(1f), danger = danger) {
                        nav.dismiss()
                        onConfirm()
                    }
                }
            }
        }
    }
}

@Composable
private fun ExpeditionBody(nav: ExpNav) {
    // Typography sets the default font family for every Material Text inside the window, and its
    // body1 style, which MaterialTheme provides as the base text style, is enlarged 1.3 times.
    val typography = Typography(defaultFontFamily = CubeFonts.minecraft)
    MaterialTheme(typography = typography.copy(
        body1 = typography.body1.copy(fontSize = typography.body1.fontSize * 1.3f))) {
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(Color(0xCC05070BL), Color(0xB0090D12L), Color(0xCC05070BL)))),
            contentAlignment = Alignment.TopStart,
        ) {
            // The particles are composed first in the outer Box, so the header and pages draw
            // above them.
            AmbientParticles(accent = expAccent, count = 34)

            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The content area is a fixed 980 by 644 dp, centered on screen. The page box
                // below the header takes the remaining height after the header and the 8 dp gap.
                Column(
                    Modifier.width(980.dp).height(644.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Header(nav)
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        // Подстраница заменяется целиком; при смене — короткое появление
                        // из прозрачности с дрейфом снизу.
                        key(nav.page, nav.wizard.step) {
                            // Because this remember sits inside key(nav.page, nav.wizard.step), a
                            // page or step change creates fresh state, so started begins false
                            // again.
                            var started by remember { mutableStateOf(false) }

                            // started becomes true only after the first composition, so the
                            // animation target moves from 0 to 1 and the 180 ms tween runs. If
                            // started began as true, there would be no fade.
                            LaunchedEffect(Unit) { started = true }

                            val alpha by animateFloatAsState(
                                if (started) 1f else 0f,
                                tween(180),
                            )

                            Box(
                                Modifier.fillMaxSize().graphicsLayer {
                                    this.alpha = alpha
                                    // The offset shrinks as alpha grows. At alpha 0 the content
                                    // sits 10 px lower, at 0.5 it sits 5 px lower, and at 1 it is
                                    // in place.
                                    translationY = (1f - alpha) * 10f
                                },
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // Only one page composable is active at a time; the earlier one
                                // leaves composition along with its key block.
                                when (nav.page) {
                                    ExpPage.Home -> HomePage(nav)
                                    ExpPage.Wizard -> WizardPage(nav)
                                    ExpPage.Slot -> SlotPage(nav)
                                    ExpPage.Contracts -> ContractsPage(nav)
                                    ExpPage.Rankings -> RankingsPage(nav)
                                    ExpPage.Encounters -> EncountersPage(nav)
                                    ExpPage.Supplies -> SuppliesPage(nav)
                                    ExpPage.Help -> HelpPage(nav)
                                }
                            }
                        }
                    }
                }
            }

            // Модалка и тост — поверх всего.
            nav.modal?.let { content -> key(content) { content() } }

            // ToastHost is composed after the modal, so a toast draws above an open dialog as
            // well.
            ToastHost()
        }
    }
}

@Composable
fun ExpeditionContent(nav: ExpNav) {
    // Базовый размер текста увеличен в 1.3 раза; merge сохраняет остальные свойства текущего стиля.
    ProvideTextStyle(
        LocalTextStyle.current.merge(TextStyle(fontSize = 1.3.em))
    ) {
        // Only Text without an explicit fontSize picks up the scaled size; texts here given fixed
        // sp values, such as 17.sp, keep them.
        ExpeditionBody(nav)
    }
}
