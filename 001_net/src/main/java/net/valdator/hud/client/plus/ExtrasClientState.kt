/*
 * Keeps the latest shop, event, leaderboard and challenge data as Compose state, so any UI that
 * reads these fields recomposes when a message replaces them. accept sends each incoming JSON
 * message to one parser, chosen by its kind string. Unknown kinds are ignored. clear resets all
 * four fields at once.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonObject

object ExtrasClientState {
    var shop by mutableStateOf<List<ShopProduct>>(emptyList())
    var event by mutableStateOf<EventInfo?>(null)
    var leaders by mutableStateOf<LeadersInfo?>(null)
    var challenge by mutableStateOf<ChallengeInfo?>(null)

    /**
     * A missing or JSON-null field falls back to "", 0, 0L or false, so partial payloads still
     * parse. A present value of the wrong type can still throw from Gson's accessors.
     */
    private fun JsonObject.str(k: String) = if (has(k) && !get(k).isJsonNull) get(k).asString else ""
    private fun JsonObject.int_(k: String) = if (has(k) && !get(k).isJsonNull) get(k).asInt else 0
    private fun JsonObject.long_(k: String) = if (has(k) && !get(k).isJsonNull) get(k).asLong else 0L
    private fun JsonObject.flag(k: String) = if (has(k) && !get(k).isJsonNull) get(k).asBoolean else false
    /**
     * An absent array gives an empty list. Every element must be a JSON object.
     */
    private fun JsonObject.objects(k: String): List<JsonObject> =
        getAsJsonArray(k)?.map { it.asJsonObject } ?: emptyList()

    /**
     * Each kind rebuilds its field as a whole rather than merging, so any value left out of a
     * message turns into its default. The event record also stores the local clock time at receipt
     * in at.
     */
    fun accept(kind: String, root: JsonObject) {
        when (kind) {
            "mg.shop" -> shop = root.objects("products").map {
                ShopProduct(it.str("name"), it.str("item"), it.long_("price"), it.str("kind"))
            }
            "mg.event" -> event = EventInfo(
                phase = root.str("phase"),
                left = root.long_("left"),
                round = root.int_("round"),
                rounds = root.int_("rounds"),
                players = root.int_("players"),
                minPlayers = root.int_("minPlayers"),
                registered = root.flag("registered"),
                games = root.getAsJsonArray("games")?.map { e -> e.asString } ?: emptyList(),
                top = root.objects("top").map { EventTop(it.str("n"), it.long_("p")) },
                receivedAt = System.currentTimeMillis(),
            )
            "mg.leaders" -> leaders = LeadersInfo(
                index = root.int_("index"),
                filters = root.getAsJsonArray("filters")?.map { e -> e.asString } ?: emptyList(),
                entries = root.objects("entries").map { LeaderEntry(it.str("n"), it.long_("v"), it.str("s"), it.flag("me")) },
            )
            "mg.challenge" -> {
                val players = root.getAsJsonArray("players")?.map { e -> e.asString } ?: emptyList()
                val groups = root.objects("groups").map { g ->
                    SetupGroup(g.str("id"), g.str("title"), g.objects("options").map {
                        SetupOption(it.str("id"), it.str("name"), it.str("desc"), it.long_("cooldown"))
                    })
                }
                // Arguments are positional, so this order must match ChallengeInfo's parameters:
                // game, name, money, minStake, players, groups.
                challenge = ChallengeInfo(root.str("game"), root.str("name"), root.flag("money"), root.long_("minStake"), players, groups)
            }
            else -> {}
        }
    }

    /**
     * Resets every field, so the UI shows nothing until new messages arrive.
     */
    fun clear() { shop = emptyList(); event = null; leaders = null; challenge = null }
}
