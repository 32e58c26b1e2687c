/*
 * Renders one row of a pick grid as tappable cards, each showing a model and a name read from a
 * JsonObject. The caller supplies items already split into rows and asks for one row by index.
 * Each card compares its "n" value with screen.pickName to draw the selection highlight. Tapping a
 * card writes the choice and several reset fields onto the shared WhoAmIScreen and closes the
 * dialog, so all state lives on the screen and not here.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeStyle

class WhoAmIScreenPickDialogItems(
    private val items: List<List<JsonObject>>,
    private val screen: WhoAmIScreen
) {
    /**
     * Cards and filler spacers all share weight 1f, so each card's width follows a six-slot count.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items; an empty inner list draws
        // only six spacers.
        val row = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            for (pk in row) {
                // Selection is decided by name alone, so two cards with equal "n" values both show
                // as selected.
                val selected = screen.pickName == evStr(pk, "n")
                val rsl = LocalGameTheme.current
                val shape = RoundedCornerShape(rsl.corner)
                run {
                    val bw: Dp = if (selected) 2.dp else 1.dp
                    val bc: Color = if (selected) WYellow else CubeStyle.border
                    // Keyed on screen and pk, so the same lambda is reused across recompositions
                    // and rebuilt only when either of them changes.
                    val tap = remember(screen, pk) {
                        {
                            screen.pickedName = evStr(pk, "n")
                            screen.pickedSpeciesId = evStr(pk, "s")
                            screen.pickedNatureId = evStr(pk, "nat")
                            screen.pickName = evStr(pk, "n")
                            screen.pickSpec = evStr(pk, "s")
                            screen.pnError = null
                            screen.pnBusy = false
                            screen.sheetTab = 0
                            screen.nextOpenDelayMs = 500L
                            // Runs after the picked and pick fields are set and the error and busy
                            // flags are cleared, and before the dialog flag is cleared.
                            screen.persistWarmToActiveSlot()
                            screen.openAnnounce = null
                            // Clearing the flag last means the dialog closes only after every
                            // field above has been written.
                            screen.pickDialogOpen = false
                        }
                    }
                    // clip comes before background and border so the fill is cut to the rounded
                    // shape; clickable comes before padding, so the padded edge is tappable too.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .height(116.dp)
                            .clip(shape)
                            .background(if (selected) WYellow.copy(alpha = 0.3f) else Color(0x33FFFFFF))
                            .border(width = bw, color = bc, shape = shape)
                            .clickable(onClick = tap)
                            .padding(horizontal = 6.dp, vertical = 4.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The same "s" value builds both the key string and the "cobblemon:"
                        // identifier, drawn at 64.dp.
                        NativePokemon(
                            "modal-who-${evStr(pk, "s")}",
                            "cobblemon:" + evStr(pk, "s"),
                            64.dp,
                            "whopick"
                        )
                        Text(
                            text = evStr(pk, "n"),
                            color = CubeStyle.text,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            lineHeight = 13.sp
                        )
                    }
                }
            }
            // Pad short rows so every card keeps the width of a six-card row
            val entry = row.size
            var ii = 0
            // With 4 cards, 6 - 4 = 2 spacers are added; a row with six or more cards adds none
            // because the condition fails at once.
            while (ii < 6 - entry) {
                Spacer(Modifier.weight(1f))
                ii++
            }
        }
    }
}
