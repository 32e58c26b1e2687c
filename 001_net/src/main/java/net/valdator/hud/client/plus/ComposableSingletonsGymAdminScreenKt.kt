/*
 * Renders the staff review panel for one gym's submitted team: a header, the team's Pokémon, a
 * field for a rejection reason, and approve and reject actions sent through GymClient. Approving
 * takes one click, while rejecting needs a non-blank reason and a completed hold.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle

@Composable
private fun ColumnScope.TeamContent(team: JsonObject) {
    // Rejection reason, reset whenever another gym's team is shown
    val rev = remember(team.str("gym")) { mutableStateOf("") }
    // The header lowercases the gym type name and counts the entries in the "team" array, so an
    // empty team reads as 0.
    Text(
        "Команда ${typeName(team.str("type")).lowercase()} гима · ${team.str("player")} · ${team.rows("team").size} покемонов",
        color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        maxLines = 1, overflow = TextOverflow.Ellipsis
    )
    GymMons(team.rows("team"), "rev-", "abody", AGold, Modifier.weight(1f).fillMaxWidth())
    Text("Причина отказа (обязательна при отклонении)", color = CubeStyle.muted, fontSize = 11.sp)
    FlanField(rev.value, { rev.value = it }, "Например: запрещённая атака у второго покемона", minHeight = 160)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Approval sends only the gym id and ignores any typed reason.
        SButton("Одобрить команду", Modifier.weight(1f), "check", height = 38.dp, accent = AGreen, onClick = {
            GymClient.send("gym.a.team.approve") { it.addProperty("gym", team.str("gym")) }
        })
        // Reject stays disabled while the reason is blank, and the hint text switches from asking
        // for a reason to asking to hold.
        StaffHoldButton("Отклонить", CubeStyle.danger, Modifier.weight(1f), enabledNow = rev.value.isNotBlank(),
            height = 48.dp,
            conflict = if (rev.value.isBlank()) "нужна причина" else "удерживайте",
            onHoldDone = { GymClient.send("gym.a.team.reject") { it.addProperty("gym", team.str("gym")); it.addProperty("reason", rev.value.trim()) } })
    }
}
