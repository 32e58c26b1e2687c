/*
 * Turns incoming lottery JSON messages into client-side state. accept switches on the message
 * kind, reads fields through lenient helpers that default absent or null values, and replaces one
 * property per kind. Every property is Compose state, so composables that read it recompose when
 * it changes. Finish events and toasts draw ids from one shared counter, and show and roulette
 * messages may also open a LotteryScreen.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.minecraft.class_310

object LotteryClientState {
    var state: LotState? by mutableStateOf(null)
    var claims: List<LotClaim> by mutableStateOf(emptyList())
    var roulette: LotRoulette? by mutableStateOf(null)
    var finish: LotFinish? by mutableStateOf(null)
    var toast: PlusToast? by mutableStateOf(null)
    var requestedPage: String? by mutableStateOf(null)

    /**
     * Shared by finish and toast: each increments it before use, so the first id is 1 and ids keep
     * rising across both kinds.
     */
    private var counter = 0

    /**
     * Missing keys and JSON null yield the default ("" here, then 0.0, 0 or false below); any
     * other value goes through Gson's own conversion.
     */
    private fun JsonObject.str(key: String): String =
        get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun JsonObject.num(key: String): Double =
        get(key)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0

    private fun JsonObject.long(key: String): Long =
        get(key)?.takeIf { !it.isJsonNull }?.asLong ?: 0

    private fun JsonObject.flag(key: String): Boolean =
        get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: false

    /**
     * A null array gives an empty list; every element is read as an object.
     */
    private fun players(array: JsonArray?): List<LotPlayer> =
        array?.map { it.asJsonObject }?.map {
            LotPlayer(it.str("id"), it.str("name"), it.str("amount"), it.num("chance"), it.flag("me"))
        } ?: emptyList()

    fun accept(kind: String, root: JsonObject) {
        // Read once, so a round's and a roulette's receivedAt both record when this
        // message was handled.
        val now = System.currentTimeMillis()
        // Kinds not listed match no branch and change nothing.
        when (kind) {
            "lottery" -> {
                // With no "round" object, round stays null; counts arrive as doubles and are
                // truncated, so players 3.0 becomes 3.
                val round = root.getAsJsonObject("round")?.let { r ->
                    LotRound(
                        id = r.str("id"),
                        type = r.str("type"),
                        title = r.str("title"),
                        reward = r.str("reward"),
                        rewardItem = r.str("rewardItem"),
                        pot = r.str("pot"),
                        potRaw = r.num("potRaw"),
                        players = r.num("players").toInt(),
                        left = r.long("left"),
                        canDeposit = r.flag("canDeposit"),
                        myDeposit = r.str("myDeposit"),
                        myDepositRaw = r.num("myDepositRaw"),
                        myChance = r.num("myChance"),
                        participants = players(r.getAsJsonArray("participants")),
                        receivedAt = now,
                    )
                }
                val last = root.getAsJsonObject("last")?.let { l ->
                    LotLast(
                        winner = l.str("winner"),
                        type = l.str("type"),
                        reward = l.str("reward"),
                        rewardItem = l.str("rewardItem"),
                        pot = l.str("pot"),
                        players = l.num("players").toInt(),
                        time = l.str("time"),
                        participants = players(l.getAsJsonArray("participants")),
                    )
                }
                // If the pending or claims object is absent, its fields fall back to "" and 0.
                val pending = root.getAsJsonObject("pending")
                val claimsObj = root.getAsJsonObject("claims")
                state = LotState(
                    enabled = root.flag("enabled"),
                    me = root.str("me"),
                    mode = root.str("mode"),
                    round = round,
                    pendingReward = pending?.str("reward") ?: "",
                    pendingOnline = pending?.num("online")?.toInt() ?: 0,
                    last = last,
                    next = root.str("next"),
                    claimEntries = claimsObj?.num("entries")?.toInt() ?: 0,
                    claimMoney = claimsObj?.str("money") ?: "",
                    claimPokegem = claimsObj?.num("pokegem")?.toInt() ?: 0,
                    claimItems = claimsObj?.num("items")?.toInt() ?: 0,
                )
            }
            "lottery.claims" -> claims = root.getAsJsonArray("claims")?.map { it.asJsonObject }
                ?.map { c ->
                    LotClaim(
                        id = c.str("id"),
                        type = c.str("type"),
                        title = c.str("title"),
                        money = c.str("money"),
                        pokegem = c.num("pokegem").toInt(),
                        rewardName = c.str("rewardName"),
                        rewardItem = c.str("rewardItem"),
                        time = c.str("time"),
                    )
                } ?: emptyList()

            "lottery.show" -> {
                // A blank or missing page becomes "round"; it is set before the client check, so
                // the request is kept even if the branch returns early.
                requestedPage = root.str("page").ifBlank { "round" }
                val client = class_310.method_1551() ?: return
                // A new LotteryScreen is opened only when field_1755 is not already one; otherwise
                // only the page request changes.
                if (client.field_1755 !is LotteryScreen) client.method_1507(LotteryScreen())
            }

            "lottery.roulette" -> {
                // Cleared first so that a result from an earlier spin is not shown with the new
                // roulette.
                finish = null
                // Replaces any current roulette; frameMs is floored at 30, so a missing value (0)
                // becomes 30 while 50 stays 50.
                roulette = LotRoulette(
                    id = root.str("id"),
                    reward = root.str("reward"),
                    rewardItem = root.str("rewardItem"),
                    type = root.str("type"),
                    winner = root.str("winner"),
                    winnerId = root.str("winnerId"),
                    elapsed = root.long("elapsed"),
                    duration = root.long("duration"),
                    stopFrame = root.num("stopFrame").toInt(),
                    frameMs = root.num("frameMs").toInt().coerceAtLeast(30),
                    pot = root.str("pot"),
                    strip = root.getAsJsonArray("strip")?.map { it.asJsonObject }
                        ?.map { s -> LotStripEntry(s.str("id"), s.str("name"), s.num("chance")) }
                        ?: emptyList(),
                    receivedAt = now,
                )
                val client = class_310.method_1551() ?: return
                // Unlike lottery.show, a screen opens here only when field_1755 is null, so any
                // other open screen stays in place.
                if (client.field_1755 == null) client.method_1507(LotteryScreen())
            }

            "lottery.finish" -> {
                // A fresh id each time, so two finishes with identical fields still differ.
                counter++
                finish = LotFinish(
                    id = counter,
                    winner = root.str("winner"),
                    winnerId = root.str("winnerId"),
                    reward = root.str("reward"),
                    you = root.flag("you"),
                )
            }
        }
    }

    /**
     * Stamps the toast with the next shared counter value and replaces any current toast.
     */
    fun toast(ok: Boolean, message: String) {
        counter++
        toast = PlusToast(id = counter, ok = ok, message = message)
    }

    /**
     * Resets every observable property to its empty value; counter is not reset, so ids after a
     * clear stay above earlier ones.
     */
    fun clear() {
        state = null
        claims = emptyList()
        roulette = null
        finish = null
        toast = null
        requestedPage = null
    }
}
