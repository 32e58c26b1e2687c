/*
 * Draws one roster row: head, name, online status and role pill, plus a remove button for leaders.
 * Committing that button runs KickPlayerAction, which sends the kick request for this person.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

/**
 * role supplies the pill's label and colour; leader, together with the person's own "role" field,
 * decides whether the remove button appears.
 */
@Composable
internal fun BoxScope.RosterPerson(person: JsonObject, role: Pair<String, Color>, leader: Boolean) {
    Row(
        Modifier.fillMaxSize().padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlayerHead(person.str("name"), size = 40.dp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the name column the space between head and pill, so long names are
        // ellipsized on one line.
        Column(Modifier.weight(1f)) {
            Text(person.str("name"), color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // Label and colour both follow the "online" flag, green when it is set.
            Text(
                if (person.flag("online")) "в сети" else "не в сети",
                color = if (person.flag("online")) GymGreen else CubeStyle.muted,
                fontSize = 10.sp,
            )
        }
        SPill(role.first, role.second)
        // Only the leader may remove members, and never another leader
        if (leader && person.str("role") != "LEADER") {
            Spacer(Modifier.width(10.dp))
            StaffHoldButton(
                "Убрать",
                CubeStyle.danger,
                Modifier.width(120.dp),
                height = 38.dp,
                holdLabel = "удерживайте",
                onCommit = remember(person) { KickPlayerAction(person) },
            )
        }
    }
}
