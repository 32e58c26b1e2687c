/*
 * Renders one candidate of a vote list as a Compose row, reading its data from a Gson JsonObject
 * at the given index. Each instance holds the whole list, the viewer's vote id and two flags, and
 * invoke is called once per lazy item. Whether the candidate is the viewer's pick sets the colour,
 * the border and the pill. The host flag adds the vote count and voter names, and a pick flag adds
 * a vote button.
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

// One candidate row in the vote list: head, name, vote details for the host, own-vote pill and vote button.
@Suppress("FunctionName", "UNUSED_VALUE", "UNUSED_PARAMETER", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
@Composable
internal fun BunkerVoteRow(person: JsonObject, myVote: String, host: Boolean, canPick: Boolean) {
        // The row counts as the viewer's pick only when the candidate's "id" string equals myVote.
        val chosen = evStr(person, "id") == myVote
        val tone = if (chosen) BGreen else BRed
        // Height is 76.dp only for the host when the voter list is non-empty, which leaves room
        // for the extra text line, and 62.dp otherwise. Chosen rows use a 0.16 fill alpha and a
        // solid 2.dp border, and the others use 0.07 and a 1.dp border at 0.35 alpha.
        Row(Modifier.fillMaxWidth().height(if (host && evWords(person, "voters").isNotEmpty()) 76.dp else 62.dp).clip(RoundedCornerShape(LocalGameTheme.current.corner)).background(tone.copy(if (chosen) 0.16f else 0.07f)).border(if (chosen) 2.dp else 1.dp, tone.copy(if (chosen) 1f else 0.35f), RoundedCornerShape(LocalGameTheme.current.corner)).padding(horizontal = 14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            PlayerHead(evStr(person, "name"), 38.dp)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column the remaining width, so the pill and button sit at
            // the row's end.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(evStr(person, "name"), color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                if (host) {
                    Text("Голосов: " + evInt(person, "votes"), color = BGold, fontSize = 10.sp)
                    // Voter names are joined with ", ", so ["A", "B"] shows as "За: A, B".
                    if (evWords(person, "voters").isNotEmpty()) Text("За: " + evWords(person, "voters").joinToString(", "), color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 12.sp)
                }
            }
            if (chosen) {
                SPill("ВАШ ГОЛОС", BGreen, icon = "check")
            }
            if (canPick) {
                // remember keyed on person keeps the same handler across recompositions until that
                // JSON object changes.
                val onClick = remember(person) { BunkerVotePageVote(person) }
                SButton("Голосовать", Modifier.width(150.dp), "hand", height = 34.dp, accent = BRed, onClick = onClick)
            }
        }
    }
