/*
 * Builds the item lambda for a lazy list over items: each call reads the row at the index,
 * highlights it when its id equals the picked id, and tints it BRed or BTeal by its excluded flag.
 * The highlight depends only on the id captured here, so it moves only when the caller rebuilds
 * this lambda with a new id after screen.setPicked.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

/** Renders one player row of the dossier list; clicking a row picks that player. */
fun DossierItemContent(
    items: List<JsonObject>,
    id: String,
    screen: BunkerScreen,
    self: String,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
            val row: JsonObject = items[index]
            val on = row.evStr("id") == id
            val excluded = row.evFlag("excluded")
            val tone = if (excluded) BRed else BTeal
            Row(
                modifier = Modifier.fillMaxWidth().height(48.dp)
                    .clip(RoundedCornerShape(LocalGameTheme.current.corner))
                    .background(if (on) tone.copy(alpha = 0.2f) else Color(0x33000000))
                    .border(
                        width = if (on) 2.dp else 1.dp,
                        color = if (on) tone else CubeStyle.border,
                        shape = RoundedCornerShape(LocalGameTheme.current.corner),
                    )
                    .clickable {
                        // The sound plays before the pick is stored, and the id is read from this
                        // row at click time, so the click always names this row's player.
                        UiSounds.play(UiSounds.Kind.SELECT); screen.setPicked(row.evStr("id"))
                    }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Head and title both come from the row's name field; the 28 dp head fits inside
                // the fixed 48 dp row height.
                PlayerHead(name = row.evStr("name"), size = 28.dp)
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the text column all width left after the head and spacer,
                // keeping the row within fillMaxWidth.
                Column(Modifier.weight(1f)) {
                    // Excluded players keep their row and stay clickable; only the name colour
                    // drops to CubeStyle.muted.
                    Text(
                        row.evStr("name"),
                        color = if (excluded) CubeStyle.muted else CubeStyle.text,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The small BGold label shows only on the row whose id equals self, and can
                    // appear on a selected row as well.
                    if (row.evStr("id") == self) Text("это вы", color = BGold, fontSize = 9.sp)
                }
            }
}
