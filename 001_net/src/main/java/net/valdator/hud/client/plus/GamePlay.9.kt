/*
 * Renders the pick game board and writes a card index into a game request. In the "reveal" phase
 * it shows the card to remember, or a waiting message while no reveal is set. In every other phase
 * it sizes a grid from the card count and passes it to PickBoardBoxContent. addCardIndex stores
 * the chosen index in a request object under "i".
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeStyle

/** Pick game panel: the card to remember during the reveal phase, otherwise the card grid. */
@Composable
private fun BoxScope.PickBoardPanel(info: PickInfo, accent: Color) {
    val reveal = info.reveal
    when (info.phase) {
        "reveal" -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Keying on id plus tag rebuilds the reveal block whenever a different card or tag is
            // revealed.
            if (reveal != null) key(reveal.id + reveal.tag) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    Text("Запомните: ${reveal.tag} из ${reveal.total}", color = accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    NativePokemon("pk-reveal", "cobblemon:${reveal.id}", size = 230.dp, rotation = 26f)
                    Text(reveal.name, color = CubeStyle.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                Text("Приготовьтесь…", color = CubeStyle.muted, fontSize = 15.sp)
            }
        }
        else -> {
            val n = info.cards.size
            // Up to 9 cards use 3 columns, up to 18 use 6, and anything more uses 9.
            val cols = when { n <= 9 -> 3; n <= 18 -> 6; else -> 9 }
            // Ceiling division: 14 cards in 6 columns gives (14 + 5) / 6 = 3 rows, and no cards
            // gives 0 rows.
            val rows = (n + cols - 1) / cols
            BoxWithConstraints(Modifier.fillMaxSize().padding(12.dp)) { PickBoardBoxContent(cols, rows, info) }
        }
    }
}

private fun addCardIndex(index: Int, gameRequest: JsonObject) {
    // Calling this again on the same request replaces the earlier "i" value.
    gameRequest.addProperty("i", index)
}
