/*
 * Shows a two-section catalogue screen. One section is handed to WikiItemsScreen. The other shows
 * a filtered, sorted list of WikiClientState entries next to a detail pane with tabs for overview,
 * type matchups, moves, drops, evolution and a usage build. Compose draws the layout, but the 3D
 * previews and item icons are painted afterwards by PokemonPreviewLayer and DailyOnlineItemLayer.
 * Each preview slot reports its root bounds through registerModel or registerItem under a prefixed
 * key such as "list:", "evo:", "drop:" or "hero", and reports a null rect when disposed.
 * renderOverCompose scales the stored rects and passes them to the layers. Selection, detail JSON,
 * loading flags and errors are read from WikiClientState, while the screen keeps only the query,
 * tab, filters, sort mode, hero yaw and two overlay flags.
 */
package net.valdator.hud.client.wiki

import net.valdator.hud.client.expedition.expTypeColor
import net.valdator.hud.client.expedition.expTypeName
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.delay

import net.valdator.hud.client.compose.CubeComposeScreen
import net.valdator.hud.client.dailyonline.DailyOnlineItemLayer
import net.valdator.hud.client.tournament.PokemonPreviewLayer
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.fitDensity
import net.valdator.hud.client.ui.pluralRu
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_7923

/**
 * Owns the two slot maps and both preview layers. compose() only records where previews belong,
 * and renderOverCompose and compositeAfterCompose hand those places to the layers.
 */
class WikiScreen : CubeComposeScreen() {
    /**
     * The 1480 and 830 given to fitDensity are the fixed width and height of the root Column in
     * compose(), so the density is picked for that layout size.
     */
    override fun sceneDensity(baseDensity: Float, framebufferWidth: Int, framebufferHeight: Int): Float =
        fitDensity(baseDensity, framebufferWidth, framebufferHeight, 1480f, 830f)

    @Composable
    override fun compose() {
        var query by remember { mutableStateOf("") }
        // DetailPane has no branch of its own for this default tab name, so it falls through to
        // the overview branch.
        var tab by remember { mutableStateOf("Обзор") }
        var section by remember { mutableStateOf("Покемоны") }
        // Leaving the section clears that section's overlay flag. Without this, renderOverCompose
        // would keep filtering previews by a flag whose overlay is no longer on screen.
        LaunchedEffect(section) { if (section != "Покемоны") infoOverlayOpen = false }
        LaunchedEffect(section) { if (section != "Предметы") itemOverlayOpen = false }
        var typeFilter by remember { mutableStateOf("") }
        var statusFilter by remember { mutableStateOf("") }
        var sortMode by remember { mutableStateOf(0) }
        // Starts at the current time, so the loading counter has a value to subtract from before
        // the first tick.
        val secondsState = remember { mutableLongStateOf(System.currentTimeMillis()) }
        LaunchedEffect(Unit) {
            // The loop ends only when the effect is cancelled, which delay observes. It stores epoch
            // milliseconds, and the first update comes one second after start.
            while (true) {
                delay(1_000)
                secondsState.longValue = System.currentTimeMillis()
            }
        }
        // Read on every recomposition, so the count in the header and the random pick always use
        // the current catalogue.
        val catalogue = WikiClientState.entries
        // The filter re-runs only when the query, the catalogue's contents, a filter or the sort
        // mode changes.
        val matches by remember(query, typeFilter, statusFilter, sortMode) {
            derivedStateOf { wikiMatches(catalogue, query, typeFilter, statusFilter, sortMode) }
        }
        // Null when the selected id is not in the catalogue (for example before it loads), and
        // DetailPane then shows its placeholder.
        val selected = catalogue.firstOrNull { it.id == WikiClientState.selectedId }
        val detail = WikiClientState.detail
        // Each new selection turns the hero preview back to its base angle.
        LaunchedEffect(WikiClientState.selectedId) { heroYaw = 0f }
        MaterialTheme(typography = Typography(CubeFonts.minecraft)) {
            Box(Modifier.fillMaxSize().background(CubeStyle.scrim), Alignment.Center) {
                Column(Modifier.width(1480.dp).height(830.dp).padding(12.dp)) {
                    // The random pick is guarded because List.random() throws on an empty list.
                    // The last argument is the close callback passed to Header.
                    Header(catalogue.size, WikiClientState.loading, { if (catalogue.isNotEmpty()) WikiClientState.select(catalogue.random().id) }, WikiClientState::refresh, this@WikiScreen::method_25419)
                    Row(Modifier.fillMaxWidth().height(43.dp), Arrangement.spacedBy(8.dp)) {
                        // The active section button gets the filled style, and clicking either one
                        // only switches the section state.
                        listOf("Покемоны","Предметы").forEach { name -> Text(name, Modifier.background(if (section == name) gold else card, RoundedCornerShape(7.dp)).border(1.dp, if (section == name) gold else line, RoundedCornerShape(7.dp)).clickable { section = name }.padding(horizontal = 15.dp, vertical = 8.dp), color = if (section == name) CubeStyle.onAccent else ink, fontSize = 11.sp) }
                    }
                    Row(Modifier.fillMaxSize(), Arrangement.spacedBy(14.dp)) {
                        // The items section fills the whole row. Its overlay callback sets
                        // itemOverlayOpen, which renderOverCompose uses to filter item icons.
                        if (section == "Предметы") WikiItemsScreen(this@WikiScreen::registerItem, { itemOverlayOpen = it }, Modifier.fillMaxSize()) else {
                        // Sort mode cycles 0→1→2→3→0, matching the four branches of the sort
                        // in wikiMatches. Picking the active type or status filter a second time clears it.
                        Catalogue(query, { query = it }, matches, selected?.id ?: "", WikiClientState.loading, { WikiClientState.select(it) }, this@WikiScreen::registerModel, typeFilter, { typeFilter = if (typeFilter == it) "" else it }, statusFilter, { statusFilter = if (statusFilter == it) "" else it }, sortMode, { sortMode = (sortMode + 1) % 4 }, Modifier.width(418.dp).fillMaxHeight())
                        // A drag adds 0.8 degrees per horizontal pixel, and % 360 keeps the yaw
                        // within one turn while keeping its sign. For example, 350 plus a 20 px
                        // drag gives 366 % 360 = 6, and a -10 px drag from 0 gives -8.
                        DetailPane(selected, detail, tab, { tab = it }, secondsState.longValue, catalogue, this@WikiScreen::registerModel, this@WikiScreen::registerItem, { dx -> heroYaw = (heroYaw + dx * 0.8f) % 360f }, { heroYaw = 0f }, { infoOverlayOpen = it }, Modifier.weight(1f).fillMaxHeight())
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a slot key to its last reported root rect. Layout callbacks write to it and
     * renderOverCompose reads it.
     */
    private val modelTargets = ConcurrentHashMap<String, ModelTarget>()
    /**
     * large is true only for the "hero" slot, and it selects the bigger size, scale and rotation
     * in renderOverCompose.
     */
    private data class ModelTarget(val rect: Rect, val species: String, val large: Boolean)
    /**
     * A null rect removes the slot. This is how disposed rows and cards stop being drawn.
     */
    internal fun registerModel(key: String, species: String, rect: Rect?) { if (rect == null) modelTargets.remove(key) else modelTargets[key] = ModelTarget(rect, species, key == "hero") }

    private val itemTargets = ConcurrentHashMap<String, ItemTarget>()
    private data class ItemTarget(val rect: Rect, val id: String)
    /**
     * Works like registerModel for item icons: a null rect removes the key, and any other rect
     * replaces the stored one.
     */
    internal fun registerItem(key: String, id: String, rect: Rect?) { if (rect == null) itemTargets.remove(key) else itemTargets[key] = ItemTarget(rect, id) }
    /**
     * Converts each stored Compose rect into the units of field_22789 and field_22790 before
     * drawing. Item icons are drawn after the models.
     */
    override fun renderOverCompose(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val client = class_310.method_1551()
        // Each scale factor is a field divided by the matching method_4480 or method_4507 value.
        // That value is floored at 1, so a zero never becomes the divisor.
        val sx = field_22789.toFloat() / client.method_22683().method_4480().coerceAtLeast(1)
        val sy = field_22790.toFloat() / client.method_22683().method_4507().coerceAtLeast(1)
        // While an overlay is open, only the previews belonging to it are drawn.
        models.render(context, modelTargets.filterKeys { !infoOverlayOpen || it.startsWith("list:") }.map { (key, view) -> PokemonPreviewLayer.View(if (view.large) "$key:${view.species}" else key, view.species, (view.rect.left*sx).toInt(), (view.rect.top*sy).toInt(), ((view.rect.right-view.rect.left)*sx).toInt(), ((view.rect.bottom-view.rect.top)*sy).toInt(), when {
            // The size argument is a share of the scaled rect height: 0.15 for the hero, 0.14 for
            // evolution cards and 0.12 for the rest. For example, a 46-unit list box with sy 2
            // gives 92 × 0.12 = 11.04, which truncates to 11.
            view.large -> ((view.rect.bottom-view.rect.top)*sy*0.15f).toInt()
            key.startsWith("evo:") -> ((view.rect.bottom-view.rect.top)*sy*0.14f).toInt()
            else -> ((view.rect.bottom-view.rect.top)*sy*0.12f).toInt()
            }, if (view.large) 3.2f else 0.92f, rotationY = if (view.large) 35f + heroYaw else 35f) }, delta)
        // Icon scale is the smaller scaled side × 0.72 / 16, clamped to at least 0.6, with a cap
        // of 5 for "item-detail:" keys and 2.4 otherwise. For example, a 40-unit drop box at scale
        // 2 gives 80 × 0.72 / 16 = 3.6, which is capped to 2.4.
        items.render(context, itemTargets.filterKeys { !itemOverlayOpen || it.startsWith("item-detail:") }.map { (key, view) -> val factor = minOf((view.rect.right-view.rect.left)*sx, (view.rect.bottom-view.rect.top)*sy); DailyOnlineItemLayer.View((view.rect.left*sx).toInt(), (view.rect.top*sy).toInt(), ((view.rect.right-view.rect.left)*sx).toInt(), ((view.rect.bottom-view.rect.top)*sy).toInt(), view.id, (factor * 0.72f / 16f).coerceIn(0.6f, if (key.startsWith("item-detail:")) 5f else 2.4f)) })
    }
    override fun compositeAfterCompose() { models.composite(); items.composite() }
    /**
     * Both layers are resized before the super call runs.
     */
    override fun method_25410(client: class_310, width: Int, height: Int) { models.resize(); items.resize(); super.method_25410(client, width, height) }
    /**
     * Clearing both maps drops every slot rect, so nothing reported earlier is drawn again. The
     * layers are resized before the super call.
     */
    override fun method_25432() { modelTargets.clear(); itemTargets.clear(); models.resize(); items.resize(); super.method_25432() }
    /**
     * In degrees, and added to the base 35 degrees only for the hero preview.
     */
    private var heroYaw by mutableFloatStateOf(0f)
    /**
     * True while DetailPane shows an info overlay. renderOverCompose then keeps only "list:"
     * previews.
     */
    private var infoOverlayOpen by mutableStateOf(false)
    private var itemOverlayOpen by mutableStateOf(false)
    /**
     * Both layers belong to this screen and are fed only by renderOverCompose,
     * compositeAfterCompose and the resize calls.
     */
    private val models = PokemonPreviewLayer(); private val items = DailyOnlineItemLayer()
}

/**
 * The catalogue entries that pass the search and both filters, in the order of [sortMode]:
 * 1 by Russian name, 2 by English name (both ignoring case), 3 by number descending, anything
 * else by number with the English name breaking ties.
 */
internal fun wikiMatches(catalogue: List<WikiEntry>, query: String, typeFilter: String, statusFilter: String, sortMode: Int): List<WikiEntry> {
    // The query is trimmed, lowercased, and has ё folded into е, matching the Russian name folded
    // the same way. English names are only lowercased.
    val needle = query.trim().lowercase().replace('ё', 'е')
    // A name matches by substring or by one typo. The typo match is only tried when both the
    // needle and the Russian name have at least four characters. A number must match exactly as
    // written, so "25" finds number 25 but "025" does not. For example, "бульбазар" finds
    // "бульбазавр" as one deleted character.
    return catalogue.filter {
        val ru = it.russian.lowercase().replace('ё', 'е'); val en = it.english.lowercase()
        (needle.isEmpty() || en.contains(needle) || ru.contains(needle)
            || (needle.length >= 4 && ru.length >= 4 && oneEditAway(ru, needle))
            || it.number.toString() == needle || it.id.lowercase().contains(needle))
            && (typeFilter.isEmpty() || wikiTypeId(it.primaryType) == typeFilter || wikiTypeId(it.secondaryType) == typeFilter)
            && (statusFilter.isEmpty() || statusFilter in it.labels)
    }.let {
        // Kotlin's sortedBy and sortedWith are stable, so entries that compare equal keep the
        // order they had in the catalogue.
        when (sortMode) {
            // Lowercasing makes these two orders ignore case, so "abc" and "ABC" compare equal.
            1 -> it.sortedBy { e -> e.russian.lowercase() }
            2 -> it.sortedBy { e -> e.english.lowercase() }
            // Descending by number only, so equal numbers stay in catalogue order.
            3 -> it.sortedByDescending { e -> e.number }
            // The English tie-break is case-sensitive and runs only for equal numbers.
            else -> it.sortedWith(compareBy<WikiEntry> { e -> e.number }.thenBy { e -> e.english })
        }
    }
}

internal val gold = Color(0xFFFFC34A)
internal val card = Color(0xE0181B22)
internal val line = Color(0xFF3A3F4A)
internal val ink = Color(0xFFE8EAF0)
internal val well = Color(0xF00E1116)

/**
 * Status label ids mapped to display names. statusName shows any label missing from this map as it
 * is.
 */
private val statusNames = mapOf(
    "legendary" to "Легендарный", "mythical" to "Мифический", "ultra_beast" to "Ультрачудище",
    "paradox" to "Парадокс", "starter" to "Стартовый", "baby" to "Малыш", "fossil" to "Ископаемый",
)

/** The four sort modes of wikiMatches, as the sort button names them. */
private val sortNames = listOf("№", "А–Я", "A–Z", "№ ↓")

/** The chart id of a type as the server writes it: "Fire", "cobblemon:fire" and " fire" are all "fire". */
internal fun wikiTypeId(type: String): String = type.trim().lowercase().substringAfter(':')

/**
 * The display name comes from expTypeName after the id is normalised, so "Fire" and
 * "cobblemon:fire" show the same name.
 */
private fun wikiTypeName(type: String): String = expTypeName(wikiTypeId(type))

/**
 * Normalised the same way as wikiTypeName, so every spelling of a type gets one color.
 */
private fun typeColor(type: String): Color = expTypeColor(wikiTypeId(type))

private fun statusName(label: String): String = statusNames[label] ?: label

/** The game's name of an item id; an id that is no valid identifier is shown as it is. */
internal fun wikiItemName(id: String): String =
    class_2960.method_12829(id)?.let { class_7923.field_41178.method_10223(it).method_7848().string } ?: id

/**
 * True when [a] turns into [b] with at most one inserted, deleted or replaced character, so a
 * search with one typo still finds the name.
 */
internal fun oneEditAway(a: String, b: String): Boolean {
    // A length difference of more than one can never be fixed by one edit, so the walk is skipped.
    if (abs(a.length - b.length) > 1) return false
    val shorter = if (a.length <= b.length) a else b
    val longer = if (a.length <= b.length) b else a
    var i = 0
    var j = 0
    var edited = false
    while (i < shorter.length && j < longer.length) {
        if (shorter[i] != longer[j]) {
            // A second mismatch means at least two edits.
            if (edited) return false
            edited = true
            // A replacement moves on in both strings, an insertion only in the longer one.
            if (shorter.length == longer.length) i++
            j++
        } else {
            i++
            j++
        }
    }
    // The loop ends when the shorter string runs out. Any last character of the longer one that
    // was not visited counts as its one insertion, which the length check limits to one. Equal
    // strings pass with no edit. For example, "кт" against "кот" skips "о" once and matches.
    return true
}

/**
 * A missing key and a JSON null both give an empty string, so callers test with isBlank or
 * ifBlank.
 */
private fun JsonObject.text(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

/**
 * A missing key or a value that is not an array gives an empty list, and elements that are not
 * objects are skipped.
 */
private fun JsonObject.rows(key: String): List<JsonObject> =
    (get(key) as? JsonArray)?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()

@Composable
internal fun WikiButton(text: String, onClick: () -> Unit, active: Boolean = false, modifier: Modifier = Modifier) {
    // The active flag swaps the background, border and text colors. maxLines = 1 keeps the label
    // on one line.
    Text(text, modifier.background(if (active) gold else card, RoundedCornerShape(7.dp)).border(1.dp, if (active) gold else line, RoundedCornerShape(7.dp)).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 7.dp), color = if (active) CubeStyle.onAccent else ink, fontSize = 11.sp, maxLines = 1)
}

@Composable
internal fun WikiSearchField(value: String, onValue: (String) -> Unit, hint: String) {
    BasicTextField(
        value, onValue,
        Modifier.fillMaxWidth().height(32.dp).background(well, RoundedCornerShape(7.dp)).border(1.dp, line, RoundedCornerShape(7.dp)).padding(horizontal = 10.dp),
        textStyle = TextStyle(color = ink, fontSize = 11.sp, fontFamily = CubeFonts.minecraft),
        singleLine = true,
        cursorBrush = SolidColor(gold),
        decorationBox = { inner ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                // The hint shows only while the value is empty. inner() is drawn after it, so the
                // cursor sits over the hint.
                if (value.isEmpty()) Text(hint, color = CubeStyle.muted, fontSize = 11.sp)
                inner()
            }
        },
    )
}

@Composable
private fun TypePill(type: String, small: Boolean = false, onClick: (() -> Unit)? = null) {
    // The pill is clickable only when a handler is passed. Display pills stay inert.
    val base = Modifier.background(typeColor(type), RoundedCornerShape(5.dp))
    Text(wikiTypeName(type), (if (onClick != null) base.clickable(onClick = onClick) else base).padding(horizontal = if (small) 6.dp else 10.dp, vertical = if (small) 1.dp else 4.dp), color = CubeStyle.onAccent, fontSize = if (small) 8.sp else 11.sp, maxLines = 1)
}

@Composable
private fun Header(count: Int, loading: Boolean, onRandom: () -> Unit, onRefresh: () -> Unit, onClose: () -> Unit) {
    Row(Modifier.fillMaxWidth().height(52.dp).padding(bottom = 8.dp), Arrangement.spacedBy(10.dp), Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("ПОКЕВИКИ", color = gold, fontSize = 18.sp)
            // While loading, the count shown is however many entries have arrived so far. After
            // loading, pluralRu picks the word form for the count.
            Text(if (loading) "Загрузка каталога… $count" else "$count ${pluralRu(count.toLong(), "покемон", "покемона", "покемонов")} в каталоге", color = CubeStyle.muted, fontSize = 10.sp)
        }
        WikiButton("Случайный", onRandom)
        WikiButton("Обновить", onRefresh)
        WikiButton("Закрыть", onClose)
    }
}

@Composable
private fun Catalogue(
    query: String, onQuery: (String) -> Unit, entries: List<WikiEntry>, selectedId: String, loading: Boolean,
    onSelect: (String) -> Unit, model: (String, String, Rect?) -> Unit,
    typeFilter: String, onType: (String) -> Unit, statusFilter: String, onStatus: (String) -> Unit,
    sortMode: Int, onSort: () -> Unit, modifier: Modifier,
) {
    // Search, type chips, status chips, the count with the sort button, an error line and the list
    // are stacked here. The list takes the leftover height.
    Column(modifier.background(card, RoundedCornerShape(10.dp)).border(1.dp, line, RoundedCornerShape(10.dp)).padding(10.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        WikiSearchField(query, onQuery, "Имя, номер или id")
        // The type order is split into rows of nine chips. Each chip shows the first four
        // characters of its name and is dimmed unless it is the active filter.
        WikiTypeMatchups.typeOrder.chunked(9).forEach { row ->
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(3.dp)) {
                row.forEach { type ->
                    val on = typeFilter == type
                    // The raw type id goes back through onType, and the caller clears the filter
                    // when the same id is chosen again.
                    Text(wikiTypeName(type).take(4), Modifier.weight(1f).background(typeColor(type).copy(alpha = if (on) 1f else 0.28f), RoundedCornerShape(5.dp)).clickable { onType(type) }.padding(vertical = 3.dp), color = if (on) CubeStyle.onAccent else ink, fontSize = 8.sp, textAlign = TextAlign.Center, maxLines = 1)
                }
            }
        }
        // The status chips are the labels the whole catalogue carries, not only the matches.
        val statuses = WikiClientState.entries.flatMap { it.labels }.distinct().sorted()
        // The chip row appears only when at least one entry has a label, and it scrolls sideways
        // when the chips overflow.
        if (statuses.isNotEmpty()) Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), Arrangement.spacedBy(4.dp)) {
            statuses.forEach { label -> WikiButton(statusName(label), { onStatus(label) }, statusFilter == label) }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Найдено: ${entries.size}", Modifier.weight(1f), color = CubeStyle.muted, fontSize = 10.sp)
            // The modulo keeps the index inside the four names even if sortMode were ever out of
            // range.
            WikiButton("Сортировка: ${sortNames[sortMode % sortNames.size]}", onSort)
        }
        if (WikiClientState.error.isNotEmpty()) Text(WikiClientState.error, color = CubeStyle.danger, fontSize = 10.sp)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // With no matches the text tells loading apart from an empty result.
            if (entries.isEmpty()) {
                Text(if (loading) "Загрузка…" else "Ничего не найдено", Modifier.align(Alignment.Center), color = CubeStyle.muted, fontSize = 11.sp)
            } else {
                LazyColumn(Modifier.fillMaxSize(), rememberLazyListState(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Keys come from entry ids, so every id must be unique in the list, because
                    // LazyColumn rejects a repeated key.
                    items(entries, key = { it.id }) { entry ->
                        val key = "list:${entry.id}"
                        // On dispose the row reports a null rect for its key, so the preview laid
                        // out while it was composed is dropped once it leaves.
                        DisposableEffect(key) { onDispose { model(key, entry.id, null) } }
                        // The selected row gets a tinted background and a gold border.
                        val chosen = entry.id == selectedId
                        Row(Modifier.fillMaxWidth().height(54.dp).background(if (chosen) gold.copy(alpha = 0.16f) else Color.Transparent, RoundedCornerShape(7.dp)).border(1.dp, if (chosen) gold else line.copy(alpha = 0.5f), RoundedCornerShape(7.dp)).clickable { onSelect(entry.id) }.padding(horizontal = 6.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                            // Reports the preview's bounds in root coordinates on each placement.
                            Box(Modifier.size(46.dp).background(well, RoundedCornerShape(6.dp)).onGloballyPositioned { model(key, entry.id, it.boundsInRoot()) })
                            Column(Modifier.weight(1f)) {
                                Text(entry.russian, color = ink, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                // The number is padded to four digits, so 25 shows as "#0025".
                                Text("#${entry.number.toString().padStart(4, '0')} · ${entry.english}", color = CubeStyle.muted, fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                TypePill(entry.primaryType, small = true)
                                // A second pill appears only when the entry has a secondary type.
                                if (entry.secondaryType.isNotBlank()) TypePill(entry.secondaryType, small = true)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Sets the order of the tab buttons. Only the names after the first have their own branch in
 * DetailPane.
 */
private val detailTabs = listOf("Обзор", "Типы", "Приёмы", "Дроп", "Эволюция", "Сборка")

@Composable
private fun DetailPane(
    selected: WikiEntry?, detail: JsonObject?, tab: String, onTab: (String) -> Unit, now: Long,
    catalogue: List<WikiEntry>, model: (String, String, Rect?) -> Unit, item: (String, String, Rect?) -> Unit,
    onDrag: (Float) -> Unit, onResetYaw: () -> Unit, onInfoOverlay: (Boolean) -> Unit, modifier: Modifier,
) {
    // The type, move or ability whose info overlay is open, or null when none is open.
    var info by remember { mutableStateOf<WikiInfoTarget?>(null) }
    // Choosing another species closes any open overlay.
    LaunchedEffect(selected?.id) { info = null }
    // Passes the overlay state up to the screen so renderOverCompose can hide the hero and
    // evolution previews behind it.
    LaunchedEffect(info) { onInfoOverlay(info != null) }
    Box(modifier.background(card, RoundedCornerShape(10.dp)).border(1.dp, line, RoundedCornerShape(10.dp)).padding(14.dp)) {
        if (selected == null) {
            Text(if (WikiClientState.loading) "Загрузка каталога…" else "Выберите покемона в списке", Modifier.align(Alignment.Center), color = CubeStyle.muted, fontSize = 12.sp)
        } else {
            val form = WikiClientState.selectedForm
            // The detail's primary type wins when it is non-blank, and the catalogue entry's type
            // fills in otherwise.
            val primary = detail?.text("primaryType")?.ifBlank { null } ?: selected.primaryType
            // The secondary type comes from the detail only when the detail has a primary type. A
            // reply without type fields therefore does not wipe out the entry's secondary type.
            val secondary = if (detail?.has("primaryType") == true) detail.text("secondaryType") else selected.secondaryType
            Row(Modifier.fillMaxSize(), Arrangement.spacedBy(16.dp)) {
                Column(Modifier.width(330.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A form adds ":form=" to the species id, and this string is used both as the
                    // composition key and as the species reported for the hero slot.
                    val species = if (form.isBlank()) selected.id else "${selected.id}:form=$form"
                    // A new node for each species, so the new one is laid out and reports its bounds.
                    key(species) {
                        // Drag and double tap are detected in two separate pointerInput blocks.
                        // Each drag event is consumed before its horizontal part is passed to
                        // onDrag.
                        Box(Modifier.fillMaxWidth().height(330.dp).background(well, RoundedCornerShape(8.dp))
                            .onGloballyPositioned { model("hero", species, it.boundsInRoot()) }
                            .pointerInput(Unit) { detectDragGestures { change, drag -> change.consume(); onDrag(drag.x) } }
                            .pointerInput(Unit) { detectTapGestures(onDoubleTap = { onResetYaw() }) }) {
                            // Clears the "hero" slot with an empty id and a null rect when it leaves.
                            DisposableEffect(Unit) { onDispose { model("hero", "", null) } }
                            Text("Тяните, чтобы повернуть · двойной щелчок — сброс", Modifier.align(Alignment.BottomCenter).padding(6.dp), color = CubeStyle.muted, fontSize = 8.sp)
                        }
                    }
                    Text(selected.russian, color = ink, fontSize = 20.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("#${selected.number.toString().padStart(4, '0')} · ${selected.english}", color = CubeStyle.muted, fontSize = 11.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Clicking a pill opens the type overlay with the normalised type id.
                        TypePill(primary) { info = WikiInfoTarget("type", wikiTypeId(primary)) }
                        if (secondary.isNotBlank()) TypePill(secondary) { info = WikiInfoTarget("type", wikiTypeId(secondary)) }
                    }
                    if (selected.labels.isNotEmpty()) Text(selected.labels.joinToString(" · ") { statusName(it) }, color = gold, fontSize = 10.sp)
                    val forms = detail?.getAsJsonArray("forms")?.map { it.asString }.orEmpty()
                    // The form row appears only when the detail lists more than one form.
                    if (forms.size > 1) Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(4.dp)) {
                        // A blank form name is labeled as the default form. The selected form is
                        // matched ignoring case, and a click selects the species again with that
                        // form.
                        forms.forEach { name -> WikiButton(name.ifBlank { "Обычная" }, { WikiClientState.select(selected.id, name) }, name.equals(form, true)) }
                    }
                }
                Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        detailTabs.forEach { name -> WikiButton(name, { onTab(name) }, tab == name) }
                    }
                    // Shown above the tab body, so an error is visible on every tab.
                    if (WikiClientState.detailError.isNotEmpty()) Text(WikiClientState.detailError, color = CubeStyle.danger, fontSize = 11.sp)
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        // With no detail and no request in flight the body stays empty, and any
                        // error shows in the line above.
                        if (detail == null) {
                            // While the reply is awaited the pane counts the seconds since the request.
                            if (WikiClientState.detailLoading) {
                                // The wait is counted from the one-second clock. For example, now
                                // 12_500 and a request at 10_000 gives 2 s. A request newer than
                                // the last tick is floored to 0.
                                val waited = ((now - WikiClientState.detailRequestedAt) / 1000L).coerceAtLeast(0L)
                                Text("Загрузка данных… $waited с", color = CubeStyle.muted, fontSize = 11.sp)
                            }
                        } else when (tab) {
                            "Типы" -> Matchups(primary, secondary) { info = WikiInfoTarget("type", it) }
                            "Приёмы" -> Moves(detail.rows("moves")) { info = WikiInfoTarget("move", it) }
                            "Дроп" -> Drops(detail.rows("drops"), item)
                            "Эволюция" -> Evolution(detail.rows("evolutions"), selected, catalogue, model)
                            "Сборка" -> WikiBuildTab(detail.get("format")?.takeIf { !it.isJsonNull }?.asString, selected, form.ifBlank { null })
                            else -> Overview(detail) { info = WikiInfoTarget("ability", it) }
                        }
                    }
                }
            }
            // Drawn last inside the pane's Box, so it covers both columns.
            info?.let { target -> InfoOverlay(target, detail) { info = null } }
        }
    }
}

@Composable
private fun Section(title: String) {
    Text(title, color = gold, fontSize = 12.sp)
}

@Composable
private fun Overview(detail: JsonObject, onAbility: (String) -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The description is shown only when it is not blank.
        detail.text("description").takeIf { it.isNotBlank() }?.let { Text(it, color = CubeStyle.textSoft, fontSize = 11.sp, lineHeight = 15.sp) }
        Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
            // Missing height or weight still gets its unit, so it shows as "— м" or "— кг".
            listOf("Рост" to detail.text("height").ifBlank { "—" }.let { "$it м" }, "Вес" to detail.text("weight").ifBlank { "—" }.let { "$it кг" },
                "Поимка" to detail.text("catchRate").ifBlank { "—" },
                "Самцы" to (detail.get("maleRatio")?.takeIf { !it.isJsonNull }?.asDouble?.let { if (it < 0) "бесполый" else "${(it * 100).roundToInt()}%" } ?: "—"),
            ).forEach { (name, value) ->
                Column { Text(name, color = CubeStyle.muted, fontSize = 9.sp); Text(value, color = ink, fontSize = 12.sp) }
            }
        }
        val eggGroups = detail.getAsJsonArray("eggGroups")?.map { it.asString }.orEmpty()
        if (eggGroups.isNotEmpty()) Text("Группы яиц: ${eggGroups.joinToString(", ")}", color = CubeStyle.textSoft, fontSize = 10.sp)
        Section("Способности")
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            detail.rows("abilities").forEach { ability ->
                val name = ability.text("name")
                // The hidden suffix is only on the label. onAbility gets the plain name, which
                // InfoOverlay matches against the ability's "name".
                WikiButton(if (ability.get("hidden")?.asBoolean == true) "$name (скрытая)" else name, { onAbility(name) })
            }
        }
        // The whole stat block is skipped when the detail has no "stats" object.
        detail.getAsJsonObject("stats")?.let { stats ->
            Section("Базовые характеристики")
            val names = listOf("hp" to "HP", "attack" to "Атака", "defence" to "Защита", "special_attack" to "Сп. атака", "special_defence" to "Сп. защита", "speed" to "Скорость")
            names.forEach { (id, name) ->
                val value = stats.get(id)?.asInt ?: 0
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(name, Modifier.width(96.dp), color = CubeStyle.muted, fontSize = 10.sp)
                    Text("$value", Modifier.width(36.dp), color = ink, fontSize = 10.sp)
                    // A bar full at 255, the highest base value.
                    Box(Modifier.weight(1f).height(8.dp).background(well, RoundedCornerShape(4.dp))) {
                        // The fill is value / 255 clamped to 0–1, so 130 fills about 51%. Values
                        // of 100 or more use the success color.
                        Box(Modifier.fillMaxWidth((value / 255f).coerceIn(0f, 1f)).fillMaxHeight().background(if (value >= 100) CubeStyle.success else gold, RoundedCornerShape(4.dp)))
                    }
                }
            }
            // Reads the six stats again, so the sum covers exactly the rows above.
            Text("Сумма: ${names.sumOf { stats.get(it.first)?.asInt ?: 0 }}", color = ink, fontSize = 10.sp)
        }
    }
}

@Composable
private fun MultiplierRows(title: String, matchups: List<WikiTypeMatchups.Matchup>, onType: (String) -> Unit) {
    Section(title)
    // 4x, 2x, 1/2x, 1/4x and 0x in that order; 1x is not listed.
    listOf(4.0 to "×4", 2.0 to "×2", 0.5 to "×½", 0.25 to "×¼", 0.0 to "×0").forEach { (value, label) ->
        val types = matchups.filter { it.multiplier == value }
        if (types.isNotEmpty()) Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            // Multipliers above 1 are in the danger color, while halved, quartered and immune rows
            // are in the success color.
            Text(label, Modifier.width(34.dp), color = if (value > 1.0) CubeStyle.danger else CubeStyle.success, fontSize = 12.sp)
            types.forEach { TypePill(it.type, small = true) { onType(it.type) } }
        }
    }
}

@Composable
private fun Matchups(primary: String, secondary: String, onType: (String) -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The chart is shown only when WikiTypeMatchups reports it is available.
        if (!WikiTypeMatchups.available) Text("Таблица типов недоступна", color = CubeStyle.muted, fontSize = 11.sp)
        else MultiplierRows("Урон по этому покемону", WikiTypeMatchups.defensive(primary, secondary), onType)
    }
}

@Composable
private fun Moves(moves: List<JsonObject>, onMove: (String) -> Unit) {
    if (moves.isEmpty()) {
        Text("Нет данных о приёмах", color = CubeStyle.muted, fontSize = 11.sp)
        return
    }
    // Moves without a "level" sort as level 0; a non-numeric level throws.
    val sorted = remember(moves) { moves.sortedBy { it.get("level")?.asInt ?: 0 } }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(bottom = 4.dp)) {
            // A width of 0 marks the name column, which takes the remaining space through weight.
            // The same widths are used again in each row below.
            listOf("Ур." to 44, "Приём" to 0, "Тип" to 110, "Кат." to 80, "Сила" to 50, "Точн." to 50).forEach { (name, width) ->
                Text(name, if (width == 0) Modifier.weight(1f) else Modifier.width(width.dp), color = CubeStyle.muted, fontSize = 9.sp)
            }
        }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            items(sorted) { move ->
                val name = move.text("name")
                Row(Modifier.fillMaxWidth().background(well, RoundedCornerShape(5.dp)).clickable { onMove(name) }.padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A level above 0 is shown as the level. Otherwise the move's method is shown,
                    // or "—" when that is blank too.
                    Text(move.get("level")?.asInt?.takeIf { it > 0 }?.toString() ?: move.text("method").ifBlank { "—" }, Modifier.width(44.dp), color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
                    Text(name, Modifier.weight(1f), color = ink, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Rows without a type keep the empty 110 dp box, so the later columns stay
                    // aligned.
                    Box(Modifier.width(110.dp)) { if (move.text("type").isNotBlank()) TypePill(move.text("type"), small = true) }
                    Text(move.text("category").ifBlank { "—" }, Modifier.width(80.dp), color = CubeStyle.textSoft, fontSize = 10.sp)
                    Text(move.text("power").ifBlank { "—" }, Modifier.width(50.dp), color = ink, fontSize = 10.sp)
                    Text(move.text("accuracy").ifBlank { "—" }, Modifier.width(50.dp), color = ink, fontSize = 10.sp)
                }
            }
        }
    }
}

@Composable
private fun Drops(drops: List<JsonObject>, item: (String, String, Rect?) -> Unit) {
    if (drops.isEmpty()) {
        Text("Ничего не выпадает", color = CubeStyle.muted, fontSize = 11.sp)
        return
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        drops.forEach { drop ->
            val id = drop.text("item")
            // The key is built from the item id, and the same string goes to the disposal
            // callback, so both refer to one map entry.
            val key = "drop:$id"
            // Null bounds for this key and id, so a stale rect is not kept once the row is gone.
            DisposableEffect(key) { onDispose { item(key, id, null) } }
            Row(Modifier.fillMaxWidth().background(well, RoundedCornerShape(6.dp)).padding(6.dp), Arrangement.spacedBy(10.dp), Alignment.CenterVertically) {
                // This empty box only reserves space and reports its bounds. The icon itself is
                // drawn by the item layer.
                Box(Modifier.size(40.dp).onGloballyPositioned { item(key, id, it.boundsInRoot()) })
                Column(Modifier.weight(1f)) {
                    Text(wikiItemName(id), color = ink, fontSize = 11.sp)
                    Text(id, color = CubeStyle.muted, fontSize = 9.sp)
                }
                // Quantity and chance appear only when the reply has them, and chance gets a
                // percent sign added.
                drop.text("quantity").takeIf { it.isNotBlank() }?.let { Text("×$it", color = ink, fontSize = 11.sp) }
                drop.text("chance").takeIf { it.isNotBlank() }?.let { Text("$it%", Modifier.width(60.dp), color = gold, fontSize = 11.sp, textAlign = TextAlign.End) }
            }
        }
    }
}

@Composable
private fun Evolution(steps: List<JsonObject>, selected: WikiEntry, catalogue: List<WikiEntry>, model: (String, String, Rect?) -> Unit) {
    if (steps.isEmpty()) {
        Text("Не эволюционирует", color = CubeStyle.muted, fontSize = 11.sp)
        return
    }
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
        steps.forEachIndexed { index, step ->
            val id = step.text("id")
            // A stage the catalogue lacks is shown by its id.
            val entry = catalogue.firstOrNull { it.id == id } ?: WikiEntry(id, step.text("name").ifBlank { id }, "", 0, "", "")
            // An arrow is placed before every stage except the first.
            if (index > 0) Text("→", color = gold, fontSize = 18.sp)
            // The card for the species being viewed is highlighted by comparing ids.
            EvolutionCard(entry, step.text("requirement"), entry.id == selected.id, model)
        }
    }
}

@Composable
private fun EvolutionCard(entry: WikiEntry, requirement: String, current: Boolean, model: (String, String, Rect?) -> Unit) {
    // The "evo:" prefix gives these previews the 0.14 size factor in renderOverCompose.
    val key = "evo:${entry.id}"
    DisposableEffect(key) { onDispose { model(key, entry.id, null) } }
    // Clicking a stage selects that species, which resets the yaw and closes any overlay.
    Column(Modifier.width(170.dp).background(if (current) gold.copy(alpha = 0.16f) else well, RoundedCornerShape(8.dp)).border(1.dp, if (current) gold else line, RoundedCornerShape(8.dp)).clickable { WikiClientState.select(entry.id) }.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Box(Modifier.size(150.dp).onGloballyPositioned { model(key, entry.id, it.boundsInRoot()) })
        Text(entry.russian, color = ink, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (requirement.isNotBlank()) Text(requirement, color = CubeStyle.muted, fontSize = 9.sp, textAlign = TextAlign.Center)
    }
}

@Composable
private fun WikiBuildTab(otherFormat: String?, selected: WikiEntry, form: String?) {
    // Null means the detail had no usable "format", so no load is attempted.
    if (otherFormat == null) {
        Text("Для этого покемона нет данных о сборках", color = CubeStyle.muted, fontSize = 11.sp)
        return
    }
    // The cache key is built from the format, English name and form. Each form of a species
    // therefore has its own build.
    val key = usageBuildKey(otherFormat, selected.english, form)
    // Reset for each new key, so a new species or form starts in the loading state.
    var attempted by remember(key) { mutableStateOf(false) }
    // Loads the usage build into the cache unless it is already there. A failure is not cached,
    // so the next visit tries again. The check and the write are separate steps, so two runs with
    // the same key can both load it.
    LaunchedEffect(key) {
        if (!usageBuildCache.containsKey(key)) {
            runCatching {
                usageBuildCache[key] = CachedWikiBuild(loadUsageBuild(otherFormat, selected.english, form))
            }
        }
        attempted = true
    }
    // attempted turning true recomposes this tab, which reads the cache again after the load.
    val cached = usageBuildCache[key]
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Популярная сборка · $otherFormat", color = gold, fontSize = 12.sp)
        val build = cached?.build
        when {
            // No cache entry and no finished attempt means the load is still running.
            cached == null && !attempted -> Text("Загрузка статистики…", color = CubeStyle.muted, fontSize = 11.sp)
            // Finished with no entry means the load threw, since a failure is never stored.
            cached == null -> Text("Не удалось загрузить статистику", color = CubeStyle.danger, fontSize = 11.sp)
            // An entry whose build is null means the load worked but the format has no stats for
            // this species.
            build == null -> Text("В этом формате нет статистики по покемону", color = CubeStyle.muted, fontSize = 11.sp)
            else -> {
                // Each value is a name paired with its share. A null value shows "—" and no
                // percent.
                listOf("Предмет" to build.item, "Способность" to build.ability, "Разброс" to build.spread).forEach { (name, value) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(name, Modifier.width(110.dp), color = CubeStyle.muted, fontSize = 10.sp)
                        Text(value?.first ?: "—", Modifier.weight(1f), color = ink, fontSize = 11.sp)
                        value?.let { Text(percent(it.second), color = gold, fontSize = 11.sp) }
                    }
                }
                Section("Приёмы")
                build.moves.forEach { (name, share) ->
                    Row(Modifier.fillMaxWidth().background(well, RoundedCornerShape(5.dp)).padding(6.dp)) {
                        Text(name, Modifier.weight(1f), color = ink, fontSize = 11.sp)
                        Text(percent(share), color = gold, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

/**
 * Locale.ROOT keeps a dot as the decimal mark, so 45.678 gives "45.7%".
 */
private fun percent(value: Double): String = String.format(Locale.ROOT, "%.1f%%", value)

@Composable
private fun InfoOverlay(target: WikiInfoTarget, detail: JsonObject?, onClose: () -> Unit) {
    // Clicking the dimmed background anywhere closes the overlay.
    Box(Modifier.fillMaxSize().background(CubeStyle.scrim).clickable(onClick = onClose), Alignment.Center) {
        // The empty clickable on the card takes clicks inside it, so they do not reach the
        // background and close the overlay.
        Column(Modifier.width(520.dp).background(well, RoundedCornerShape(10.dp)).border(1.dp, gold, RoundedCornerShape(10.dp)).clickable(onClick = {}).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // "type" and "move" have their own branches. Any other kind is treated as an ability.
            when (target.kind) {
                "type" -> {
                    Text(wikiTypeName(target.name), color = typeColor(target.name), fontSize = 16.sp)
                    // Clicks on type pills here are ignored because the handler is empty.
                    MultiplierRows("Урон приёмов этого типа", WikiTypeMatchups.offensive(target.name), {})
                }
                "move" -> {
                    // The move is found by its exact name, and the first row with that name wins.
                    val move = detail?.rows("moves")?.firstOrNull { it.text("name") == target.name }
                    Text(target.name, color = ink, fontSize = 16.sp)
                    if (move != null) {
                        // Empty parts are dropped before joining. For example, a move with no
                        // category shows no empty slot between dots.
                        Text(listOf(wikiTypeName(move.text("type")), move.text("category"), "сила ${move.text("power").ifBlank { "—" }}", "точность ${move.text("accuracy").ifBlank { "—" }}", "PP ${move.text("pp").ifBlank { "—" }}").filter { it.isNotBlank() }.joinToString(" · "), color = CubeStyle.muted, fontSize = 10.sp)
                        Text(move.text("description").ifBlank { "Описания нет" }, color = CubeStyle.textSoft, fontSize = 11.sp, lineHeight = 15.sp)
                    }
                }
                else -> {
                    val ability = detail?.rows("abilities")?.firstOrNull { it.text("name") == target.name }
                    Text(target.name, color = ink, fontSize = 16.sp)
                    // A missing ability and a blank description both show the same fallback text.
                    Text(ability?.text("description")?.ifBlank { null } ?: "Описания нет", color = CubeStyle.textSoft, fontSize = 11.sp, lineHeight = 15.sp)
                }
            }
            WikiButton("Закрыть", onClose)
        }
    }
}
