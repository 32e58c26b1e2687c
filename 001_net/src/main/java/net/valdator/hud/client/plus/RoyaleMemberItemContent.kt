/*
 * Draws one Royale roster row for a lazy list: a status-coloured card with the player's head, the
 * name, an optional details line and a status pill. Status picks both the colour and the pill
 * label. For alive members the label also depends on the state's phase.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

class RoyaleMemberItemContent(
    private val items: List<Any>,
    private val state: RoyaleHud.State,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
            // Items must be RoyaleHud.Person, or the cast throws.
            val pp = items[index] as RoyaleHud.Person
            val sc: Color = when (pp.status) {
                "OUT" -> RoyaleRed
                "ALIVE" -> RoyaleMint
                "REGISTERED" -> RoyaleGold
                else -> RoyaleGrey
            }
            // An unknown status falls to the else branch of both lookups, so it always pairs grey
            // with the last label.
            val sl: String = when (pp.status) {
                "OUT" -> "ПРОИГРАЛ"
                "ALIVE" -> if (state.phase == "RUNNING") "В ИГРЕ" else "ЗАПИСАН"
                "REGISTERED" -> "ЗАПИСАН"
                else -> "ДИСКВАЛИФИЦИРОВАН"
            }
            val shp = RoundedCornerShape(12.dp)
            // Clipping comes before the background so the fill follows the rounded corners.
            // Padding comes last so it insets only the content and not the border.
            val rm = Modifier
                .fillMaxWidth().height(60.dp)
                .clip(shp)
                .background(sc.copy(alpha = 0.08f), shp)
                .border(1.dp, sc.copy(alpha = 0.4f), shp)
                .padding(horizontal = 14.dp)
            Row(rm, verticalAlignment = Alignment.CenterVertically) {
                PlayerHead(pp.name, 36.dp)
                Spacer(Modifier.width(12.dp))
                // A weight of 1 gives the text column all the width left over, which pushes the
                // pill to the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(pp.name, color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // Blank notes and zero wins drop out. A note "" with 3 wins gives "побед: 3",
                    // and a note "x" with 2 wins gives "x · побед: 2".
                    val cd = listOfNotNull(
                        pp.note.ifBlank { null },
                        if (pp.wins > 0) "побед: ${pp.wins}" else null
                    ).joinToString(" · ")
                    // When both parts drop out, no second line is drawn and the name stands alone.
                    if (cd.isNotBlank()) {
                        Text(cd, color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 12.sp)
                    }
                }
                SPill(sl, sc)
            }
    }
}
