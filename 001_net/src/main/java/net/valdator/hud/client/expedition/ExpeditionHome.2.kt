/*
 * Renders pieces of the expedition home screen: a loading block, a hero panel tinted by location
 * category, and a helper that pre-fills the start wizard from the last expedition record. The hero
 * looks up its location through the catalog, using the active slot first and then the last record.
 * The repeat helper copies only values the catalog still offers.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

@Composable
fun LoadingBlock(text: String) {
    // LocalFrame is read here because the Canvas draw lambda is not composable and cannot read
    // composition locals itself.
    val frame = LocalFrame.current
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(Modifier.size(54.dp)) {
            loadingBlockCanvas(frame, this)
        }
        Text(text, color = CubeStyle.muted, fontSize = 11.sp)
    }
}

@Composable
private fun Hero(nav: ExpNav, home: ExpHome, catalog: ExpCatalog) {
    val p = home.player
    val last = home.last
    // The accent follows the active expedition's location when there is one, else the last record's.
    val run = home.slots.firstOrNull { it.active }
    val statLoc = catalog.locations.firstOrNull { it.id == (run?.location ?: last?.location) }
    // With no active slot, no last record, or an id missing from the catalog, the category
    // defaults to "overworld".
    val category = statLoc?.category ?: "overworld"
    val accent = categoryColor(category)
    ExpPanel(Modifier.fillMaxWidth().height(110.dp), accent, corner = 14.dp) {
        heroContent(accent, p, last, home, category, nav, catalog, this)
    }
}

private fun startRepeat(nav: ExpNav, slot: Int, last: ExpLast, catalog: ExpCatalog) {
    // Returning before startWizard means an unknown location leaves the navigation state
    // untouched.
    val loc = catalog.locations.firstOrNull { it.id == last.location } ?: return
    nav.startWizard(slot)
    nav.wizard.location = loc
    nav.wizard.category = loc.category
    // If no catalog duration matches, the wizard keeps its default hours.
    if (catalog.durations.any { it.hours == last.hours }) nav.wizard.hours = last.hours
    // Supplies the catalog no longer lists are dropped; for example, a last record of A:3 and B:2
    // with only A in the catalog yields A:3.
    last.supplies.forEach { (id, n) ->
        if (catalog.supplies.any { it.item == id }) nav.wizard.supplies[id] = n
    }
    ExpeditionClientState.requestPokemon(loc.id)
    nav.step(1)
}
