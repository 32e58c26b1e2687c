/*
 * Loads the item list once from a bundled JSON array, then draws it as a searchable grid filtered
 * by category, with a card laid over the grid for the clicked entry. The grid cells and the card
 * do not draw item pictures themselves. Each one leaves an empty 52 or 128 dp box and reports that
 * box's root-space bounds through the item callback under its own key. It sends a null rect for
 * that key when the box leaves composition. The only state shared between the grid and the card is
 * the picked entry, and a LaunchedEffect reports whether it is set to onOverlay.
 */
package net.valdator.hud.client.wiki

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonParser

import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

import net.valdator.hud.client.ui.CubeStyle

/**
 * The items the wiki describes, from the mod's `assets/cubenethud/wiki/items.json`
 * (`[{"id", "category", "english"}]`); the name is the game's name of the item.
 */
internal val wikiItems: List<WikiItem> by lazy {
    // If the resource is absent the list is empty, so the screen shows no categories and only the
    // "Ничего не найдено" line.
    val stream = WikiItem::class.java.getResourceAsStream("/assets/cubenethud/wiki/items.json") ?: return@lazy emptyList()
    InputStreamReader(stream, StandardCharsets.UTF_8).use { reader ->
        JsonParser.parseReader(reader).asJsonArray.map {
            val item = it.asJsonObject
            val id = item.get("id").asString
            // Only "english" is optional and falls back to the id. A missing "id" or "category"
            // makes get return null, so asString throws out of the lazy initializer.
            WikiItem(id, wikiItemName(id), item.get("category").asString, item.get("english")?.asString ?: id)
        }
    }
}

/**
 * The "Предметы" section: items by category with a search, and a card for the picked one. Each
 * item's picture is drawn by the screen's item layer in the rect reported through [item]; the
 * picked item's card reports its own under an "item-detail:" key and [onOverlay] says while it is open.
 */
@Composable
internal fun WikiItemsScreen(item: (String, String, Rect?) -> Unit, onOverlay: (Boolean) -> Unit, modifier: Modifier) {
    var query by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("") }
    var picked by remember { mutableStateOf<WikiItem?>(null) }
    // Keyed on picked, so it reruns on every open or close. It also runs on first composition and
    // reports false.
    LaunchedEffect(picked) { onOverlay(picked != null) }
    // Categories keep the order in which they first appear in the JSON. The list is remembered
    // once because wikiItems never changes after loading.
    val categories = remember { wikiItems.map { it.category }.distinct() }
    // The query is trimmed, lowercased and has ё folded to е, so " Ёж" and "еж" both search for
    // "еж". Names get the same folding, English names are only lowercased, and ids are compared as
    // stored.
    val needle = query.trim().lowercase().replace('ё', 'е')
    // This is recomputed on every recomposition. An empty category together with an empty needle
    // keeps every item.
    val shown = wikiItems.filter {
        (category.isEmpty() || it.category == category) && (needle.isEmpty()
            || it.name.lowercase().replace('ё', 'е').contains(needle) || it.english.lowercase().contains(needle) || it.id.contains(needle))
    }
    Box(modifier.background(card, RoundedCornerShape(10.dp)).border(1.dp, line, RoundedCornerShape(10.dp)).padding(10.dp)) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp), Alignment.CenterVertically) {
                Box(Modifier.width(360.dp)) { WikiSearchField(query, { query = it }, "Название или id предмета") }
                Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), Arrangement.spacedBy(4.dp)) {
                    WikiButton("Все", { category = "" }, category.isEmpty())
                    // Tapping the selected category again resets the filter to "", the same as the
                    // "Все" button.
                    categories.forEach { name -> WikiButton(name, { category = if (category == name) "" else name }, category == name) }
                }
            }
            // The grid below is still composed when this shows; it is just empty.
            if (shown.isEmpty()) Text("Ничего не найдено", color = CubeStyle.muted, fontSize = 11.sp)
            LazyVerticalGrid(GridCells.Adaptive(120.dp), Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Item ids must be unique, because the lazy grid rejects duplicate keys.
                items(shown, key = { it.id }) { entry ->
                    val key = "item:${entry.id}"
                    // When a cell scrolls away or is filtered out, its key gets a null rect, so
                    // the picture for that key can be dropped.
                    DisposableEffect(key) { onDispose { item(key, entry.id, null) } }
                    Column(Modifier.height(104.dp).background(well, RoundedCornerShape(8.dp)).border(1.dp, line, RoundedCornerShape(8.dp)).clickable { picked = entry }.padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // This fires again whenever layout moves the box, for example while
                        // scrolling, so the reported rect follows the cell.
                        Box(Modifier.size(52.dp).onGloballyPositioned { item(key, entry.id, it.boundsInRoot()) })
                        Text(entry.name, color = ink, fontSize = 9.sp, textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
        // It is placed after the Column inside the same Box, so the card and its scrim cover the
        // grid.
        picked?.let { entry ->
            val key = "item-detail:${entry.id}"
            // A click anywhere on the scrim closes the card.
            Box(Modifier.fillMaxSize().background(CubeStyle.scrim).clickable { picked = null }, Alignment.Center) {
                // The "item-detail:" key differs from the grid's "item:" key, so the cell rect and
                // the card rect can be reported side by side.
                DisposableEffect(key) { onDispose { item(key, entry.id, null) } }
                // The empty clickable takes clicks on the card itself, so they do not reach the
                // scrim and close it.
                Column(Modifier.width(460.dp).background(well, RoundedCornerShape(10.dp)).border(1.dp, gold, RoundedCornerShape(10.dp)).clickable(onClick = {}).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Box(Modifier.size(128.dp).onGloballyPositioned { item(key, entry.id, it.boundsInRoot()) })
                    Text(entry.name, color = ink, fontSize = 16.sp)
                    Text(entry.english, color = CubeStyle.muted, fontSize = 11.sp)
                    Text("${entry.category} · ${entry.id}", color = gold, fontSize = 10.sp)
                    WikiButton("Закрыть", { picked = null })
                }
            }
        }
    }
}
