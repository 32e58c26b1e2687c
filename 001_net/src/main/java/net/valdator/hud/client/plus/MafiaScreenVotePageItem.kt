/*
 * Renders one player row of a vote list from JSON player objects. It highlights the row matching
 * the viewer's current vote and offers a vote button on the others. The invoke operator is called
 * with a row index and reads fields through small JSON helpers. From that one row object it picks
 * the colours, the height and the host-only tally and voter details.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

// Vote row: committed vote pill and vote button;
// vote tally and voter list shown only in host mode.
@Composable
internal fun MafiaVoteRow(p: JsonObject, myVote: String?, me: JsonObject, host: Boolean) {
        val isMine = str(p, "id") == myVote
        // Voting needs both the "in" and "alive" flags of me. This gates only the button, not the
        // pill.
        val canVote = flag(me, "in") && flag(me, "alive")
        val rowColor = if (isMine) MGreen else MRed
        // Height is 76dp only when host is set and the row has voters, leaving room for the voter
        // line; otherwise it is 62dp. The chosen row gets a 2dp opaque green border over a
        // 0.16-alpha fill, while others get a 1dp red border at 0.35 over a 0.07 fill.
        Row(
            Modifier.fillMaxWidth().height(if (host && words(p, "voters").isNotEmpty()) 76.dp else 62.dp).clip(RoundedCornerShape(LocalGameTheme.current.corner)).background(rowColor.copy(alpha = if (isMine) 0.16f else 0.07f)).border(if (isMine) 2.dp else 1.dp, rowColor.copy(alpha = if (isMine) 1f else 0.35f), RoundedCornerShape(LocalGameTheme.current.corner)).padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            PlayerHead(name = str(p, "name"), size = 38.dp)
            Spacer(Modifier.width(14.dp))
            // weight(1f) lets the name column fill the spare width, pushing the pill or button to
            // the right edge.
            Column(Modifier.weight(1f)) {
                Text(str(p, "name"), color = CubeStyle.Text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                if (host) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The vote count is shown twice, as a tally and as text such as "×3" for
                        // three votes.
                        Tally(int_(p, "votes"), MRed); Text("×${int_(p, "votes")}", color = MGold, fontSize = 10.sp)
                    }
                    if (words(p, "voters").isNotEmpty()) Text("За: " + words(p, "voters").joinToString(", "), color = CubeStyle.Muted, fontSize = 10.sp, lineHeight = 12.sp)
                }
            }
            if (isMine) SPill("ВАШ ВЫБОР", MGreen, icon = "check")
            // Excluding the chosen row means the pill and the button never appear together.
            if (canVote && !isMine) {
                // Keying remember on p keeps the same click lambda across recompositions until
                // this row's object changes.
                val onClick = remember(p) { VoteAction(p) }
                SButton("Голосовать", Modifier.width(150.dp), "hand", height = 34.dp, accent = MRed, onClick = onClick)
            }
        }
    }
