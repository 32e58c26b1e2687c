/*
 * Shows the roulette table held in GameClientState.roulette and keeps it fresh by asking the
 * server to refresh it every four seconds. The chosen colour and stake are local state. They start
 * at defaults and switch to the player's own bet when the server reports one. Clicks on colour
 * panels or the bet panel change that local colour.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalFrame

// The roulette screen: a waiting text until the table is loaded, then the status, the wheel,
// one panel per colour and the bet panel tinted with the chosen colour.
@Composable
fun RoulettePage() {
    // The early return comes before any remember or effect, so none of them exist until a table
    // has loaded.
    val r = GameClientState.roulette ?: run { GameWaiting("Загружаем рулетку…"); return }
    // RED and a stake of 10 are only local defaults until the server reports a bet.
    var color by remember { mutableStateOf("RED") }
    var stake by remember { mutableStateOf(10L) }
    // Keyed on Unit, the loop starts once and is cancelled when the page leaves composition.
    LaunchedEffect(Unit) { while (true) { delay(4000); gameRequest("mg.roulette.refresh") } }
    // Take over the player's own bet once the server reports one
    LaunchedEffect(r.meColor) { if (r.meColor.isNotEmpty()) { color = r.meColor; if (r.meStake > 0) stake = r.meStake } }
    // Takes the later of the frame value and the wall clock, so a frame value of 0 falls back to
    // System.currentTimeMillis().
    val now = maxOf(LocalFrame.current.value.toLong(), System.currentTimeMillis())
    // Any other phase value counts as not betting.
    val betting = r.phase == "WAITING" || r.phase == "BETTING"
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        RouletteStatus(r, now)
        RouletteWheel(r, now)
        Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            r.colors.forEach { entry ->
                val selected = color == entry.color
                // The local choice and the server's recorded bet are passed separately, so they
                // can differ.
                RouletteColorPanel(entry, selected, r.meColor == entry.color, betting, Modifier.weight(1f).fillMaxHeight()) {
                    color = entry.color
                }
            }
        }
        // colorOf turns the chosen colour name into the tint for the bet panel.
        ExpPanel(Modifier.fillMaxWidth().height(142.dp), Color(colorOf(color)), false, 14.dp) {
            roulettePanelContent(r, betting, stake, color) { color = it }
        }
    }
}
