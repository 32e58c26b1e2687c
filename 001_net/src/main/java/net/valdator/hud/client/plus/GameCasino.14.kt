/*
 * Compose building blocks for a casino game panel: a page selector, player lists for the roulette
 * and rocket pages, and small player-count chips and tiles. The roulette and rocket lists each
 * take a data object, show a short message when it holds no players, and otherwise draw one row
 * per player. The chips and tiles take their text from the caller and draw it inside rounded,
 * bordered boxes. Colours come from CubeStyle and shared game colour values.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeStyle

/** Which page a game panel is showing. */
sealed interface GamePage {
    /**
     * Each page is a singleton data object, so a when over GamePage can list all four pages and
     * needs no else branch.
     */
    data object Home : GamePage
    data object Roulette : GamePage
    data object TwentyOne : GamePage
    data object Rocket : GamePage
}

/** Roulette players, each with their total and one line per stake. */
@Composable
private fun RouletteColumns(players: List<RoulettePlayer>) {
    Column(modifier = Modifier.fillMaxSize().background(CubeStyle.card).padding(6.dp)) {
        // weight(1f) gives the player list all the height left inside the padded card, and clip
        // keeps the rows inside its rounded corners.
        Column(
            Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(6.dp)),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The message box fills the whole list area; with no players the forEach below draws
            // nothing, so only the message shows.
            if (players.isEmpty()) {
                Box(Modifier.fillMaxSize()) {
                    Text("Никто не ставит", color = CubeStyle.muted, fontSize = 10.sp, modifier = Modifier.align(Alignment.Center))
                }
            }
            players.forEach { p ->
                // A player: name and total on top, then one line per stake.
                Column(Modifier.fillMaxWidth().border(1.dp, Color(0xFF2A2140), RoundedCornerShape(6.dp)).padding(5.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(p.name, Modifier.weight(1f), color = CubeStyle.text, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The total is printed as plain digits, with no grouping or currency sign.
                        Text(p.total.toString(), color = gameGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    Column(Modifier.fillMaxWidth().padding(top = 3.dp)) {
                        // Each stake is one line of number and amount; a stake on 7 for 50 reads
                        // "№7 +50".
                        p.stakes.forEach { s -> Text("№${s.number} +${s.amount}", color = CubeStyle.muted, fontSize = 9.sp, maxLines = 1) }
                    }
                }
            }
        }
    }
}

/* ----------------------------- Player-count chips ----------------------------- */

@Composable
fun CountChip(text: String, color: Color, alpha: Float) {
    // The chip has a fixed size of 26×14 dp. The alpha is set in graphicsLayer ahead of the other
    // modifiers, so it fades the shadow, border and fill together, and the fill uses the colour at
    // 20% opacity.
    Box(
        modifier = Modifier.size(26.dp, 14.dp).graphicsLayer { this.alpha = alpha }
            .shadow(4.dp, RoundedCornerShape(4.dp), clip = false)
            .border(1.5.dp, color, RoundedCornerShape(4.dp))
            .background(color.copy(alpha = 0.20f), RoundedCornerShape(4.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontSize = 7.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 7.sp)
    }
}

/**
 * Draws a tile for the total, then one tile per ready entry. It adds these as siblings with no
 * container of its own, so the caller's Row or Column lays them out.
 */
@Composable
fun PlayerCountTile(scale: Float, totalText: String, readyText: String) {
    // A lambda builds a new modifier chain for each Box. Every size scales by scale, so at 2 a
    // tile is 60×36 dp with 12 dp corners.
    val base = {
        Modifier.size((30 * scale).dp, (18 * scale).dp)
            .shadow((5 * scale).dp, RoundedCornerShape((6 * scale).dp), clip = false)
            .border((1.5 * scale).dp, gameAccent, RoundedCornerShape((6 * scale).dp))
            .background(CubeStyle.card, RoundedCornerShape((6 * scale).dp))
    }
    Box(modifier = base(), contentAlignment = Alignment.Center) {
        Text(totalText, color = Color.White, fontSize = (9 * scale).sp, fontWeight = FontWeight.Bold)
    }
    // Entries are split on "·", trimmed, and blank ones dropped, so "3 · 2 · " gives two tiles,
    // "3" and "2".
    readyText.split("·").map { it.trim() }.filter { it.isNotEmpty() }.forEach { chip ->
        Box(modifier = base(),
            contentAlignment = Alignment.Center) {
            // Ready text uses 6×scale sp against 9×scale for the total, so longer entries fit the
            // same tile size.
            Text(chip, color = Color.White, fontSize = (6 * scale).sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = (6 * scale).sp)
        }
    }
}
