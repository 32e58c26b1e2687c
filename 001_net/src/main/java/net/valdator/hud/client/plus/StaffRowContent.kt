/*
 * Draws one staff row inside a box: the player's head, their name, a status line, and a red pill
 * with two counts when their sum is above zero. StaffRowContent is an object form of a composable
 * BoxScope lambda, so the name and JSON row it holds are read again on every composition.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

// ─────────────────────────────────────────────────────────────────────────────
//  Staff tab
// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun BoxScope.StaffRowContent(name: String, row: JsonObject) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            PlayerHead(name, size = 26.dp)
            Spacer(Modifier.width(8.dp))
            // weight(1f) comes from the enclosing Row's scope and gives this column the width left
            // after the 26dp head and 8dp spacer, so long names ellipsize and do not push the pill
            // off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = name, color = CubeStyle.text, fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis, maxLines = 2
                )
                // Flags are checked in order, so a row with both inSystem and online set shows
                // only the first label, and a row with neither shows the last.
                Text(
                    text = when { flag(row,"inSystem") -> "в системе"; flag(row,"online") -> "в сети"; else -> "не в сети" },
                    color = CubeStyle.muted, fontSize = 9.sp, maxLines = 2
                )
            }
            // For example, oral 2 and strict 0 give a pill reading 2/0, while both zero draws
            // nothing.
            if (int_(row, "oral") + int_(row, "strict") > 0) SPill("${int_(row,"oral")}/${int_(row,"strict")}", AdRed)
        }
}
