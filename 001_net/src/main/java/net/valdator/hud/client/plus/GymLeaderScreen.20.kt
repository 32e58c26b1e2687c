/*
 * Shows a gym-leader hub screen built from leader state that it fetches from the gym server.
 * refresh() and a 9-second poll both send CMD_LEADER_GET and write the reply into a State holder,
 * and Content recomposes from that holder. Until the first successful reply, Content draws a
 * loading or error shelf. After that it draws the rank stamp, an optional leading card, and then
 * either the active battle or a set of tabs. The poll is started when Content enters composition,
 * and its handle is cancelled when Content leaves it.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead

/**
 * Grass-Gyms hub screen: rank, current battle and stats, all mirrored from server state.
 */
class GymLeaderScreen() : PlusScreenBase() {
    /**
     * Every field is backed by mutableStateOf, so writes made from network callbacks trigger
     * recomposition of Content. data stays null until a reply carrying "data" arrives, and the
     * fallback shelf is shown until then.
     */
    private class State {
        var data by mutableStateOf<JsonObject?>(null)
        var loading by mutableStateOf(true)
        var err by mutableStateOf<String?>(null)
        var lb by mutableStateOf<JsonArray?>(null)
        var note by mutableStateOf<String?>(null)
    }

    private val s = State()
    private var check: Disp? = null
    /**
     * This is the handle of the repeating poll, set in the LaunchedEffect. onDispose cancels it
     * and resets it to null.
     */
    private var pull: Disp? = null

    override fun widthFraction(sw: Int, sh: Int): Float = 0.82f
    override fun heightFraction(sw: Int, sh: Int): Float = 0.86f

    /**
     * Clears err and sets loading before sending. A null reply never clears existing data, so the
     * error text is set only when there is nothing to show yet. For example, if an earlier fetch
     * succeeded and a later one fails, the old data stays on screen with no error. A reply
     * replaces data, lb and the note together.
     */
    private fun refresh() {
        s.err = null
        s.loading = true
        GymClient.send(GymProto.CMD_LEADER_GET) { resp ->
            s.loading = false
            if (resp == null) {
                if (s.data == null) s.err = "без связи с сервером"
                return@send
            }
            s.data = resp.getAsJsonObject("data")
            s.err = null
            s.note = null
            // lb is written only here. The background poll reads "lb" only to fill the name cache.
            s.lb = (resp as? JsonObject)?.getAsJsonArray("lb")
        }
    }

    @Composable
    override fun Content() {
        RealtimeBridge.lastPayload
        // remember keeps the same cache object across recompositions, so the poll callback and
        // LeaderboardTab share one instance.
        val nameCache = remember { NameCacheHolder.get(null) }

        // With a Unit key this effect runs once per entry into composition. It does an immediate
        // refresh and then schedules polls every 9,000 ms.
        LaunchedEffect(Unit) {
            refresh()
            pull = Client.every(9_000) {
                GymClient.send(GymProto.CMD_LEADER_GET) { resp ->
                    val data = (resp as? JsonObject)?.getAsJsonObject("data") ?: return@send
                    s.data = data
                    // Seed the name cache with the names the leaderboard already carries.
                    (resp as? JsonObject)?.getAsJsonArray("lb")?.let { arr ->
                        arr.forEach { k ->
                            val o = k as? JsonObject ?: return@forEach
                            // Leaderboard entries that lack either "uuid" or "name" are skipped
                            // and not cached.
                            val u = o.get("uuid")?.asString ?: return@forEach
                            val n = o.get("name")?.asString ?: return@forEach
                            nameCache.put(u, n)
                        }
                    }
                }
            }
        }
        DisposableEffect(Unit) {
            // Cancelling here stops the poll callbacks from writing into state after the screen
            // has left composition.
            onDispose { pull?.cancel(); pull = null; check?.cancel(); check = null }
        }

        val mine = GymSkin.current()
        // This is null when there is no local player or no terracotta item whose name matches that
        // player's name.
        val owner = CubePlayersMirror.holder.me?.let { me ->
            CubePlayers.terracotta().items().firstOrNull { it.name == me.name }
        }
        // Without data, Content returns early after drawing the fallback shelf. An error takes
        // precedence over the loading text, and the retry button calls refresh() again.
        val data = s.data ?: run {
            Shelf(title = "Grass-Gyms", headRight = { Title(owner, mine) }) {
                if (s.err != null) {
                    Text(s.err!!, color = CubeStyle.danger, fontSize = 12.sp)
                    Spacer(Modifier.height(8.dp))
                    TextButton("Повторить") { refresh() }
                } else {
                    Text("Загрузка…", color = CubeStyle.muted, fontSize = 12.sp)
                }
            }
            return
        }

        // "E" is passed as the fallback tier id when the reply has no "tier".
        val tierId = str(data, "tier", "E")
        val tier = GymProto.tier(tierId)
        val leading = bool(data, "leading")
        val canStart = bool(data, "canStart")
        val battle = objOrNull(data, "battle")

        Shelf(title = "Grass-Gyms", headRight = { Title(owner, mine) }) {
            RankStamp(tierId, tierName(tierId), tierColor(tier))

            s.note?.let {
                Spacer(Modifier.height(4.dp))
                Text(it, color = CubeStyle.color(CubeStyle.warn), fontSize = 11.sp)
            }

            // The leave button sets the note based on whether the reply was non-null and then
            // requests a fresh leader state.
            if (leading) LeadingCard(data, tierId) {
                GymClient.send(GymProto.CMD_LEADER_LEAVE) { ok ->
                    s.note = if (ok != null) "Вы больше не лидер" else "нет связи, попробуйте ещё раз"
                    refresh()
                }
            }

            // return@Shelf leaves only the shelf body. The rank stamp and the leading card above
            // this check are still drawn.
            if (!GymClient.hasServer()) {
                Spacer(Modifier.height(12.dp))
                Text("gym-серверы не подключены", color = CubeStyle.muted, fontSize = 12.sp)
                return@Shelf
            }

            // An active battle fully replaces the tab set. The tabs appear only when "battle" is
            // absent.
            battle?.let {
                Spacer(Modifier.height(8.dp))
                // The key embeds the session id, so each new battle session gets a distinct Intro
                // key.
                Intro(key = "b-${str(it, "session")}", first = "battle") {
                    BattleTab(data, tierColor(tier))
                }
            } ?: Tabs(
                initial = "stats",
                tabs = listOf(
                    Tab("stats", "Статистика") { StatsTab(data) },
                    Tab("arena", "Арена") { ArenaTab(data, tier, canStart, s.err) { refresh(); s.err = it } },
                    Tab("duel", "Дуэль") { DuelTab(str(data, "tier", "E")) { refresh(); s.err = it } },
                    Tab("top", "Таблица") { LeaderboardTab(data, tier, nameCache) },
                ),
            )
        }
    }

    @Composable
    private fun BattleTab(data: JsonObject, color: Color) {
        // The battle object is read again from data, and nothing is drawn when it is missing.
        val battle = objOrNull(data, "battle") ?: return
        val session = str(battle, "session")
        val resolving = bool(battle, "resolving")

        // Sends a leader decision for the current battle session.
        fun act(what: String) = GymClient.send("gym.m.battle") {
            addProperty("session", session)
            addProperty("what", what)
        }

        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ExpPanel(color) {
                Row(
                    Modifier.fillMaxSize().padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PlayerHead(str(battle, "challenger"), 52.dp)
                    Column(Modifier.weight(1f)) {
                        Text(
                            str(battle, "challenger") + "  против  " + str(battle, "defender"),
                            color = CubeStyle.text,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Any state other than the two listed, including a missing one, is shown
                        // as awaiting your decision. The text turns gold while "resolving" is
                        // true.
                        Text(
                            when (str(battle, "state")) {
                                "STARTING_BATTLE" -> "идёт подготовка"
                                "IN_BATTLE" -> "бой идёт"
                                else -> "ждёт вашего решения"
                            },
                            color = if (resolving) GymGold else CubeStyle.muted,
                            fontSize = 11.sp,
                        )
                    }
                    PlayerHead(str(battle, "defender"), 52.dp)
                }
            }
            // The accept and decline buttons exist only while the battle is resolving.
            if (resolving) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton("Принять") { act("accept") }
                    TextButton("Отклонить") { act("decline") }
                }
            }
        }
    }

    @Composable
    private fun StatsTab(data: JsonObject) {
        // Non-object entries are dropped. A missing "stats" array draws nothing.
        val rows = data.getAsJsonArray("stats")?.mapNotNull { it as? JsonObject } ?: return
        LazyColumn {
            items(rows) { row ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text(str(row, "label"), Modifier.weight(1f), color = CubeStyle.muted, fontSize = 12.sp)
                    Text(str(row, "value"), color = CubeStyle.text, fontSize = 12.sp)
                }
            }
        }
    }
}
