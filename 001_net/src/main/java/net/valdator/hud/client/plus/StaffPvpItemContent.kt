/*
 * Draws the entry at an index of a list of JSON player rows as a clickable card, where the allowed
 * flag sets styling and clicks send a request naming the player.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

// One row of the PvP list: player head, name and whether the player may fight.
class StaffPvpItemContent(private val items: List<Any>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every entry must be a JsonObject; any other element makes this cast throw.
        val row = items[index] as JsonObject
        // This one flag picks accent, stripe, pill text and pill colour, so all four agree.
        val allowed = row.flag("allowed")
        // The click lambda is remembered per row, so recompositions with the same row reuse it;
        // each click sends st.pvp.player with the name.
        ExpCard(
            modifier = Modifier.fillMaxWidth().height(38.dp),
            accent = if (allowed) ToolRed else CubeStyle.border,
            showStripe = allowed,
            cornerRadius = 9.dp,
            onClick = remember(row) { { StaffClient.send("st.pvp.player") { it.addProperty("name", row.str("name")) } } },
        ) {
            Row(Modifier.fillMaxSize().padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                PlayerHead(row.str("name"), 24.dp); Spacer(Modifier.width(8.dp))
                // Weight 1 gives the name all width left beside the pill, keeping the pill at the
                // right edge.
                Text(row.str("name"), Modifier.weight(1f), color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                SPill(if (allowed) "может сражаться" else "нет", if (allowed) ToolRed else CubeStyle.muted)
            }
        }
    }
}
