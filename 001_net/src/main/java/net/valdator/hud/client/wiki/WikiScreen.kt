package net.valdator.hud.client.wiki

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.delay

import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.dailyonline.DailyOnlineItemLayer
import net.valdator.hud.client.tournament.PokemonPreviewLayer
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.fitDensity
import net.minecraft.class_310
import net.minecraft.class_332

class WikiScreen : CubeComposeScreen() {
    /**
     * Density is fitted to the fixed 1480×830 layout used by the root Column.
     */
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 1480f, 830f)

    @Composable
    override fun compose() {
        var query by remember { mutableStateOf("") }
        var tab by remember { mutableStateOf("Обзор") }
        var section by remember { mutableStateOf("Покемоны") }
        // Leaving a section closes its overlay. Otherwise a stale open flag would keep hiding the
        // previews in renderOverCompose.
        LaunchedEffect(section) { if (section != "Покемоны") infoOverlayOpen = false }
        LaunchedEffect(section) { if (section != "Предметы") itemOverlayOpen = false }
        var typeFilter by remember { mutableStateOf("") }
        var statusFilter by remember { mutableStateOf("") }
        var sortMode by remember { mutableStateOf(0) }
        // Holds the wall-clock time and is refreshed every second. DetailPane recomposes with it,
        // which keeps any countdowns current.
        val secondsState = remember { mutableLongStateOf(System.currentTimeMillis()) }
        LaunchedEffect(Unit) {
            while (true) {
                delay(1_000)
                secondsState.longValue = System.currentTimeMillis()
            }
        }
        val catalogue = WikiClientState.entries
        // The filter re-runs only when the query, the catalogue size, a filter or the sort mode
        // changes. A catalogue that is replaced with one of the same size keeps the old matches.
        val matches = remember(query, catalogue.size, typeFilter, statusFilter, sortMode) {
            // Query and Russian names fold 'ё' to 'е' on both sides, so either spelling matches.
            // English names are only lowercased.
            val needle = query.trim().lowercase().replace('ё', 'е')
            catalogue.filter {
                val ru = it.russian.lowercase().replace('ё', 'е'); val en = it.english.lowercase()
                (needle.isEmpty() || en.contains(needle) || ru.contains(needle)
                    || (needle.length >= 4 && ru.length >= 4 && oneEditAway(ru, needle))
                    || it.number.toString() == needle || it.id.lowercase().contains(needle))
                    && (typeFilter.isEmpty() || wikiTypeId(it.primaryType) == typeFilter || wikiTypeId(it.secondaryType) == typeFilter)
                    && (statusFilter.isEmpty() || statusFilter in it.labels)
            }.let {
                when (sortMode) {
                    1 -> it.sortedBy { e -> e.number }
                    2 -> it.sortedBy { e -> e.russian }
                    3 -> it.sortedByDescending { e -> e.number }
                    else -> it.sortedWith(compareBy<WikiEntry> { e -> e.number }.thenBy { e -> e.russian })
                }
            }
        }
        val selected = catalogue.firstOrNull { it.id == WikiClientState.selectedId }
        val detail = WikiClientState.detail
        // The hero's drag rotation resets whenever the selected entry changes.
        LaunchedEffect(WikiClientState.selectedId) { heroYaw = 0f }
        MaterialTheme(typography = Typography(CubeFonts.minecraft)) {
            Box(Modifier.fillMaxSize().background(CubeStyle.scrim), Alignment.Center) {
                Column(Modifier.width(1480.dp).height(830.dp).padding(12.dp)) {
                    // Random pick is guarded because random() throws on an empty collection.
                    Header(catalogue.size, WikiClientState.loading, { if (catalogue.isNotEmpty()) WikiClientState.select(catalogue.random().id) }, WikiScreenComposeClosure5x1x1x2x1(WikiClientState), WikiScreenComposeClosure5x1x1x3x1(this@WikiScreen))
                    Row(Modifier.fillMaxWidth().height(43.dp), Arrangement.spacedBy(8.dp)) {
                        listOf("Покемоны","Предметы").forEach { name -> Text(name, Modifier.background(if (section == name) gold else card, RoundedCornerShape(7.dp)).border(1.dp, if (section == name) gold else line, RoundedCornerShape(7.dp)).clickable { section = name }.padding(horizontal = 15.dp, vertical = 8.dp), color = if (section == name) CubeStyle.onAccent else ink, fontSize = 11.sp) }
                    }
                    Row(Modifier.fillMaxSize(), Arrangement.spacedBy(14.dp)) {
                        if (section == "Предметы") WikiItemsScreen(WikiScreenComposeClosure5x1x1x5x1x1(this@WikiScreen), { itemOverlayOpen = it }, Modifier.fillMaxSize()) else {
                        // Sort mode cycles 0→1→2→3→0, matching the four branches of the sort
                        // above. Picking the active type or status filter a second time clears it.
                        Catalogue(query, { query = it }, matches, selected?.id ?: "", WikiClientState.loading, { WikiClientState.select(it) }, WikiScreenComposeClosure5x1x1x5x5x1(this@WikiScreen), typeFilter, { typeFilter = if (typeFilter == it) "" else it }, statusFilter, { statusFilter = if (statusFilter == it) "" else it }, sortMode, { sortMode = (sortMode + 1) % 4 }, Modifier.width(418.dp).fillMaxHeight())
                        // Each drag adds 0.8 degrees per dx unit to the hero yaw, taken modulo
                        // 360. A negative yaw stays negative, down to above -360.
                        DetailPane(selected, detail, tab, { tab = it }, secondsState.longValue, catalogue, WikiScreenComposeClosure5x1x1x5x10x1(this@WikiScreen), WikiScreenComposeClosure5x1x1x5x11x1(this@WikiScreen), { dx -> heroYaw = (heroYaw + dx * 0.8f) % 360f }, { heroYaw = 0f }, { infoOverlayOpen = it }, Modifier.weight(1f).fillMaxHeight())
                        }
                    }
                }
            }
        }
    }

    /**
     * Preview rects registered by composables, keyed by slot. A null rect removes the slot, so
     * only currently laid-out previews are drawn. The "hero" key is the large preview.
     */
    private val modelTargets = ConcurrentHashMap<String, ModelTarget>()
    private data class ModelTarget(val rect: Rect, val species: String, val large: Boolean)
    internal fun registerModel(key: String, species: String, rect: Rect?) { if (rect == null) modelTargets.remove(key) else modelTargets[key] = ModelTarget(rect, species, key == "hero") }

    private val itemTargets = ConcurrentHashMap<String, ItemTarget>()
    private data class ItemTarget(val rect: Rect, val id: String)
    internal fun registerItem(key: String, id: String, rect: Rect?) { if (rect == null) itemTargets.remove(key) else itemTargets[key] = ItemTarget(rect, id) }
    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val client = class_310.method_1551()
        // These ratios turn framebuffer pixels into screen units. The framebuffer size is raised
        // to at least 1, so a zero size never divides by zero.
        val sx = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val sy = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        // While an overlay is open, only the previews belonging to it are drawn.
        models.render(context, modelTargets.filterKeys { !infoOverlayOpen || it.startsWith("list:") }.map { (key, view) -> PokemonPreviewLayer.View(if (view.large) "$key:${view.species}" else key, view.species, (view.rect.left*sx).toInt(), (view.rect.top*sy).toInt(), ((view.rect.right-view.rect.left)*sx).toInt(), ((view.rect.bottom-view.rect.top)*sy).toInt(), when {
            view.large -> ((view.rect.bottom-view.rect.top)*sy*0.15f).toInt()
            key.startsWith("evo:") -> ((view.rect.bottom-view.rect.top)*sy*0.14f).toInt()
            else -> ((view.rect.bottom-view.rect.top)*sy*0.12f).toInt()
            }, if (view.large) 3.2f else 0.92f, yaw = if (view.large) 35f + heroYaw else 35f) }, delta)
        // The item scale is the shorter side over 16, times 0.72, clamped. For a 64-px cell that
        // is 64 * 0.72 / 16 = 2.88, which is clamped to 2.4. Only detail keys may scale up to 5.
        // While the item overlay is open, only "item-detail:" entries are drawn.
        items.render(context, itemTargets.filterKeys { !itemOverlayOpen || it.startsWith("item-detail:") }.map { (key, view) -> val factor = minOf((view.rect.right-view.rect.left)*sx, (view.rect.bottom-view.rect.top)*sy); DailyOnlineItemLayer.View((view.rect.left*sx).toInt(), (view.rect.top*sy).toInt(), ((view.rect.right-view.rect.left)*sx).toInt(), ((view.rect.bottom-view.rect.top)*sy).toInt(), view.id, (factor * 0.72f / 16f).coerceIn(0.6f, if (key.startsWith("item-detail:")) 5f else 2.4f)) })
    }
    /**
     * The layers composite only after Compose has drawn, so the previews end up on top of the UI.
     */
    override fun compositeAfterCompose() { models.composite(); items.composite() }
    /**
     * Resizing the window makes both preview layers resize.
     */
    override fun method_25410(client: class_310, width: Int, height: Int) { models.resize(); items.resize(); super.method_25410(client, width, height) }
    /**
     * When the screen closes, registered targets are dropped and both layers resize.
     */
    override fun method_25432() { modelTargets.clear(); itemTargets.clear(); models.resize(); items.resize(); super.method_25432() }
    private var heroYaw by mutableFloatStateOf(0f)
    private var infoOverlayOpen by mutableStateOf(false)
    private var itemOverlayOpen by mutableStateOf(false)
    private val models = PokemonPreviewLayer(); private val items = DailyOnlineItemLayer()
}
