/*
 * The admin review of the gyms: the gym list with its actions, the submitted teams and the running
 * battles, read from the "gym.admindata" snapshot that GymClient keeps.
 *
 * Renders the staff review panel for one gym's submitted team: a header, the team's Pokémon, a
 * field for a rejection reason, and approve and reject actions sent through GymClient. Approving
 * takes one click, while rejecting needs a non-blank reason and a completed hold.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import net.minecraft.class_310
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativeRegion
import net.valdator.hud.client.expedition.expTypeColor
import net.valdator.hud.client.expedition.expTypeName
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeStyle

@Composable
private fun ColumnScope.TeamContent(team: JsonObject) {
    // Rejection reason, reset whenever another gym's team is shown
    val rev = remember(team.str("gym")) { mutableStateOf("") }
    // The header lowercases the gym type name and counts the entries in the "team" array, so an
    // empty team reads as 0.
    Text(
        "Команда ${expTypeName(team.str("type")).lowercase()} гима · ${team.str("player")} · ${team.rows("team").size} покемонов",
        color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        maxLines = 1, overflow = TextOverflow.Ellipsis
    )
    GymMons(team.rows("team"), "rev-", "abody", AGold, Modifier.weight(1f).fillMaxWidth())
    Text("Причина отказа (обязательна при отклонении)", color = CubeStyle.muted, fontSize = 11.sp)
    FlanField(rev.value, { rev.value = it }, "Например: запрещённая атака у второго покемона", minHeight = 160)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Approval sends only the gym id and ignores any typed reason.
        SButton("Одобрить команду", Modifier.weight(1f), "check", height = 38.dp, accent = AGreen, onClick = {
            GymClient.send("gym.a.team.approve") { addProperty("gym", team.str("gym")) }
        })
        // Reject stays disabled while the reason is blank, and the hint text switches from asking
        // for a reason to asking to hold.
        StaffHoldButton("Отклонить", CubeStyle.danger, Modifier.weight(1f), enabledNow = rev.value.isNotBlank(),
            height = 48.dp,
            conflict = if (rev.value.isBlank()) "нужна причина" else "удерживайте",
            onHoldDone = { GymClient.send("gym.a.team.reject") { addProperty("gym", team.str("gym")); addProperty("reason", rev.value.trim()) } })
    }
}

/**
 * The admin review screen; tab picks the page it opens on ("gyms", "teams" or "battles"; the gym
 * list for anything else).
 */
class GymAdminScreen(tab: String = "") : PlusScreenBase(1200f, 800f) {
    private var tab by mutableStateOf(if (tab == "teams" || tab == "battles") tab else "gyms")
    /** The gym whose submitted team is shown on the teams page. */
    private var picked by mutableStateOf("")

    override fun onEscape(): Boolean {
        if (GymClient.error != null) { GymClient.error = null; return true }
        return false
    }

    @Composable
    override fun content() {
        val data = GymClient.data["gym.admindata"]
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B)))), contentAlignment = Alignment.Center) {
            Column(Modifier.width(980.dp).height(644.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("ГИМЫ · АДМИНИСТРИРОВАНИЕ", Modifier.weight(1f), color = CubeStyle.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    CubeButton("Закрыть", "close") { class_310.method_1551().method_1507(null) }
                }
                if (data == null) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Загружаем гимы…", color = CubeStyle.muted, fontSize = 12.sp)
                    }
                } else {
                    val gyms = data.rows("gyms")
                    val teams = gyms.mapNotNull { it.get("team") as? JsonObject }
                    val battles = data.rows("battles")
                    Segmented(listOf(Triple("gyms", "Гимы", 0), Triple("teams", "Команды", teams.size), Triple("battles", "Бои", battles.size)),
                        tab, AGold, Modifier.fillMaxWidth()) { tab = it }
                    NativeRegion("abody", Modifier.weight(1f).fillMaxWidth()) { when (tab) {
                        "teams" -> Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            val team = teams.firstOrNull { it.str("gym") == picked } ?: teams.firstOrNull()
                            LazyColumn(Modifier.width(280.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                items(teams) { t ->
                                    SButton(expTypeName(t.str("type")) + " · " + t.str("player"), Modifier.fillMaxWidth(), primary = t === team,
                                        height = 40.dp, accent = expTypeColor(t.str("type"))) { picked = t.str("gym") }
                                }
                            }
                            Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                if (team == null) Text("Команд на проверке нет", color = CubeStyle.muted, fontSize = 12.sp)
                                else TeamContent(team)
                            }
                        }
                        "battles" -> LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(battles) { b ->
                                ExpPanel(Modifier.fillMaxWidth().height(64.dp)) { with(BattleRow(b, b.str("state") == "RESOLVING")) { content() } }
                            }
                        }
                        else -> LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(gyms) { g ->
                                ExpPanel(Modifier.fillMaxWidth().height(64.dp)) { GymAdminScreenGymsTabItem(g, g.flag("open"), g.str("leader").isNotBlank())(this) }
                            }
                        }
                    } }
                }
            }
        }
        PlusToastHost(GymClient.toast)
    }
}

/** Gym list actions: each sends its admin action for the gym of the row. */
internal class GymsTabAction3(private val gym: JsonObject) : () -> Unit {
    override fun invoke() = GymClient.send("gym.a.apps") { addProperty("gym", gym.str("type")) }
}

internal class GymsTabAction4(private val gym: JsonObject) : () -> Unit {
    override fun invoke() = GymClient.send("gym.a.toggle") { addProperty("gym", gym.str("type")) }
}

internal class GymsTabAction5(private val gym: JsonObject) : () -> Unit {
    override fun invoke() = GymClient.send("gym.a.strike") { addProperty("gym", gym.str("type")) }
}

internal class GymsTabAction6(private val gym: JsonObject) : () -> Unit {
    override fun invoke() = GymClient.send("gym.a.remove") { addProperty("gym", gym.str("type")) }
}

/** Battle actions of BattleRow: the admin's decision on a battle, by its session. */
private fun battleAction(battle: JsonObject, action: String) =
    GymClient.send("gym.a.battle") { addProperty("session", battle.str("session")); addProperty("do", action) }

internal fun winAction(battle: JsonObject) = battleAction(battle, "win")
internal fun defendAction(battle: JsonObject) = battleAction(battle, "lose")
internal fun voidAction(battle: JsonObject) = battleAction(battle, "restart")
internal fun cancelAction(battle: JsonObject) = battleAction(battle, "cancel")
