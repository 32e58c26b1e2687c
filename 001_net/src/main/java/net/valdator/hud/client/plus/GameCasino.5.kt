/*
 * Renders the rocket crash-game screen from the shared GameClientState.rocket snapshot, and shows
 * a waiting message until a snapshot exists. A remembered stake persists across recompositions.
 * The current multiplier and phase flags are derived from the snapshot and the time, then handed
 * to the flight, betting and side panel builders. The left column is 640dp wide and the side panel
 * fills the remaining width.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.localFrame

/**
 * Panel accent used once the round has crashed or shows its result.
 */
private val rouletteRed = Color(0xFFFF5470)

@Composable
fun RocketPage() {
    val info = GameClientState.rocket ?: return GameWaiting("Загружаем ракету…")
    // Starts at 10 and survives recomposition, so the user's edits are kept.
    val stake = remember { mutableStateOf(10L) }

    // Poll the server for the rocket state every 4 seconds.
    LaunchedEffect(Unit) { while (true) { delay(4000); gameRequest("mg.rocket.refresh") } }
    // Re-runs whenever the server-reported stake changes; a positive value overwrites the local
    // stake, while zero leaves the user's choice alone.
    LaunchedEffect(info.meStake) { if (info.meStake > 0) stake.value = info.meStake }

    // Takes the later of the frame clock value and the wall clock.
    val now = maxOf(localFrame.current.value, System.currentTimeMillis())
    val multiplier = info.multiplierNow(now)
    val betting = info.phase == "WAITING" || info.phase == "BETTING"
    val flying = info.phase == "FLYING"
    val crashed = info.phase == "CRASHED" || info.phase == "RESULT"
    // Red after a crash, gold in flight, and accent while waiting or betting.
    val color = if (crashed) rouletteRed else if (flying) gameGold else gameAccent

    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Column(Modifier.width(640.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            ExpPanel(Modifier.fillMaxWidth().weight(1f), color, true, 14.dp) { rocketPageFlightPanel(color, flying, info, now, crashed, multiplier, betting, this) }
            ExpPanel(Modifier.fillMaxWidth().height(142.dp), color, false, 14.dp) { rocketPageBettingPanel(info, betting, stake, multiplier, flying, this) }
        }
        ExpPanel(Modifier.weight(1f).fillMaxHeight(), padding = 14.dp) { rocketPageSidePanel(info, this) }
    }
}
