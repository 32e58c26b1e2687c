/*
 * Keeps the client's crate-case state as Compose snapshot state, sends JSON requests over the
 * crates payload channel, and applies the server's JSON replies. Outgoing calls all go through
 * request(), which builds an object with "action" and an optional "caseId". Replies enter through
 * accept(), which checks the version and preview flag and then dispatches on "kind" to update the
 * catalogue, one case, a spin, the history or an error. A spin request sets pendingCaseId before
 * sending, and a "spin" reply, an "error" reply, a parse failure or the one-minute timeout in
 * pending() clears it. Most state changes also increment revision.
 */
package net.valdator.hud.client.crates

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.valdator.hud.client.network.CratesPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.slf4j.LoggerFactory

object CratesClientState {
    private val logger = LoggerFactory.getLogger("ValdaTorHUD/Crates")

    var crates by mutableStateOf(emptyList<CrateDefinition>())
        private set
    var catalogLoaded by mutableStateOf(false)
        private set
    var siteAvailable by mutableStateOf(false)
        private set
    var history by mutableStateOf(emptyList<CrateHistoryEntry>())
        private set
    var spin by mutableStateOf<CrateSpin?>(null)
        private set
    /**
     * Holds the id of a spin whose reel animation has not been shown yet. An empty value means
     * none is waiting.
     */
    private var animationPendingSpinId by mutableStateOf("")
    var selectedCaseId by mutableStateOf("")
        private set
    var error by mutableStateOf("")
        private set
    var pendingCaseId by mutableStateOf("")
        private set
    /**
     * Counter bumped after state changes, so observers can react even when a new value equals the
     * old one, as with a repeated error message.
     */
    var revision by mutableIntStateOf(0)
        private set

    /**
     * Wall-clock time in milliseconds when the current spin request was sent. Only the timeout in
     * pending() reads it.
     */
    private var pendingSince = 0L

    fun selectCase(id: String) {
        if (crates.any { it.id == id }) selectedCaseId = id
    }

    fun shouldAnimateSpin(id: String): Boolean = animationPendingSpinId == id

    fun markSpinAnimationHandled(id: String) {
        // Clears only on a matching id, so a stale screen cannot clear the flag of a newer spin.
        if (animationPendingSpinId == id) animationPendingSpinId = ""
    }

    /** Returns true when a case request is waiting; drops waits older than a minute. */
    fun pending(): Boolean {
        // Example: a request sent at 0 ms is still pending at 60 000 ms, but a call at 60 001 ms
        // drops it and reports a timeout.
        if (pendingCaseId.isNotEmpty() && System.currentTimeMillis() - pendingSince > 60_000L) {
            pendingCaseId = ""
            error = "Сервер не ответил. Попробуйте ещё раз."
            revision++
        }
        return pendingCaseId.isNotEmpty()
    }

    fun available(): Boolean = ClientPlayNetworking.canSend(CratesPayload.ID)

    fun catalog() = request("catalog")

    fun history() = request("history")

    fun detail(id: String) {
        if (id.isBlank()) return
        // Details already loaded are not re-requested. Repeat requests for one id are throttled to
        // one per 1.5 s: sent at 1000, dropped at 2000 (gap 1000 < 1500), sent again at 2600.
        if (crates.any { it.id == id && it.prizes.isNotEmpty() }) return
        val now = System.currentTimeMillis()
        val last = requestedDetails[id]
        if (last != null && now - last < 1_500L) return
        requestedDetails[id] = now
        request("case", id)
    }

    private val requestedDetails = mutableMapOf<String, Long>()

    fun spin(id: String, count: Int = 1, quick: Boolean = false) {
        // Refuses while a reply is awaited or while the previous reel is still running. Example:
        // startedAt 10 000 with duration 5 000 blocks until 15 000.
        if (pendingCaseId.isNotEmpty()) return
        val current = spin
        if (current != null && System.currentTimeMillis() - current.startedAt < current.durationMs) return
        // Needs the key site up and enough owned keys. Example: owned 3 with count 5 reports the
        // key error.
        if (siteAvailable && crates.firstOrNull { it.id == id }?.let { it.owned >= count } == true) {
            // Prizes must be loaded because the "spin" reply is validated against this case's
            // prize list.
            if (available() && crates.any { it.id == id && it.prizes.isNotEmpty() }) {
                pendingCaseId = id
                pendingSince = System.currentTimeMillis()
                error = ""
                revision++
                val action = when (count) { 5 -> "open5"; 10 -> "open10"; else -> if (quick) "quickSpin" else "spin" }
                request(action, id)
                return
            }
            error = "Награды кейса ещё не загрузились. Подождите немного."
            revision++
        } else {
            error = "Недостаточно ключей или сайт ключей недоступен"
            revision++
        }
    }

    private fun request(action: String, caseId: String = "") {
        // Returns without sending when the channel is unavailable, so callers get no error in that
        // case.
        if (!available()) return
        val json = JsonObject()
        json.addProperty("action", action)
        if (caseId.isNotEmpty()) json.addProperty("caseId", caseId)
        ClientPlayNetworking.send(CratesPayload(json.toString().toByteArray(Charsets.UTF_8)))
    }

    fun accept(data: ByteArray) {
        // Oversized payloads are ignored.
        if (data.size > 512 * 1024) return
        // The bare returns inside this block leave accept() without bumping revision. Exceptions
        // from missing arrays, wrong JSON types or the checks below land in onFailure.
        runCatching {
        val json = JsonParser.parseString(data.toString(Charsets.UTF_8)).asJsonObject
        if (readInt(json, "version") != 2) return
        // Replies that lack previewOnly, or set it to true, are dropped.
        if (json.get("previewOnly")?.asBoolean != false) return
        when (readString(json, "kind")) {
            "catalog" -> {
                siteAvailable = json.get("siteAvailable")?.asBoolean ?: false
                // A fresh catalogue resets the detail throttle so details can be fetched again at
                // once.
                requestedDetails.clear()
                val previous = crates.associateBy { it.id }
                crates = json.getAsJsonArray("crates").map { element ->
                    val summary = parseCase(element.asJsonObject)
                    val detailed = previous[summary.id]
                    // Reuses a previously fetched prize list while the prize count is unchanged,
                    // refreshing only the name, key and owned count. Example: old 8 prizes,
                    // summary prizeCount 8 keeps them; prizeCount 9 takes the summary.
                    if (detailed != null && detailed.prizeCount == summary.prizeCount && detailed.prizes.isNotEmpty()) {
                        detailed.copy(
                            name = summary.name,
                            keyItem = summary.keyItem,
                            keyModelData = summary.keyModelData,
                            owned = summary.owned,
                        )
                    } else {
                        summary
                    }
                }
                catalogLoaded = true
                logger.info("Received {} case summaries", crates.size)
                // A catalogue the server sends while no screen is shown opens the cases screen;
                // the pause menu's own request is answered while the menu is open, so it only
                // refreshes the data.
                val client = class_310.method_1551()
                if (client.field_1755 == null) client.method_1507(CratesPreviewScreen())
            }
            "case" -> {
                val definition = parseCase(json.getAsJsonObject("case"))
                requestedDetails.remove(definition.id)
                // Replaces a known case in place, keeping list order, or appends an unknown one.
                crates = if (crates.any { it.id == definition.id }) crates.map { old -> if (old.id == definition.id) definition else old } else crates + definition
            }
            "spin" -> {
                // Cleared before validation, so the wait ends even when the checks below throw.
                pendingCaseId = ""
                val caseId = readString(json, "caseId")
                if (crates.none { it.id == caseId && it.prizes.isNotEmpty() }) {
                    throw IllegalStateException("Case details missing: $caseId")
                }
                val reel = json.getAsJsonArray("reel").map { it.asInt }
                val stopIndex = readInt(json, "stopIndex")
                // Each reel value is used as a position in the case's prize list, not matched to
                // CratePrize.index. Example: reel [0, 3, 1] against 3 prizes fails because
                // position 3 does not exist.
                check(reel.isNotEmpty() && stopIndex in reel.indices && reel.none { index -> crates.first { it.id == caseId }.prizes.getOrNull(index) == null }) {
                    "Invalid case reel"
                }
                selectedCaseId = caseId
                val spinId = readString(json, "spinId")
                // Clamped to 0..12 000 ms. A zero duration leaves no animation pending.
                val durationMs = json.get("durationMs").asLong.coerceIn(0L, 12_000L)
                animationPendingSpinId = if (durationMs > 0L) spinId else ""
                val winner = readInt(json, "winner")
                spin = CrateSpin(
                    spinId, caseId, reel,
                    winner,
                    json.getAsJsonArray("winners")?.map { it.asInt } ?: listOf(winner),
                    stopIndex, durationMs, System.currentTimeMillis(),
                )
                error = ""
            }
            "history" -> {
                history = json.getAsJsonArray("entries")?.map { element ->
                    val entry = element.asJsonObject
                    CrateHistoryEntry(readString(entry, "caseName"), readString(entry, "prizeName"), readString(entry, "openedAt"))
                } ?: emptyList()
            }
            "error" -> {
                pendingCaseId = ""
                requestedDetails.clear()
                error = readString(json, "message")
            }
        }
        // Also bumps revision for unrecognised kinds, provided the version and preview checks
        // passed.
        revision++
        }.onFailure {
            // A malformed response is logged and clears the pending request.
            logger.error("Cannot read case response", it)
            pendingCaseId = ""
            requestedDetails.clear()
            error = "Не удалось прочитать ответ сервера: ${it.javaClass.simpleName}"
            revision++
        }
    }

    fun clear() {
        crates = emptyList()
        catalogLoaded = false
        siteAvailable = false
        history = emptyList()
        spin = null
        animationPendingSpinId = ""
        selectedCaseId = ""
        error = ""
        pendingCaseId = ""
        requestedDetails.clear()
        revision++
    }

    /**
     * Missing strings become "" and missing ints 0 through the helpers, and a missing prizes array
     * gives an empty list. "chance" has no fallback, so a prize without it throws and the whole
     * reply goes to onFailure.
     */
    private fun parseCase(json: JsonObject): CrateDefinition = CrateDefinition(
        id = readString(json, "id"),
        name = readString(json, "name"),
        keyItem = readString(json, "keyItem"),
        keyModelData = readInt(json, "keyModelData"),
        prizeCount = readInt(json, "prizeCount"),
        owned = readInt(json, "owned"),
        prizes = json.getAsJsonArray("prizes")?.map { value ->
            val prize = value.asJsonObject
            CratePrize(
                index = readInt(prize, "index"),
                name = readString(prize, "name"),
                item = readString(prize, "item"),
                species = readString(prize, "species"),
                amount = readInt(prize, "amount"),
                rarity = readString(prize, "rarity"),
                chance = prize.get("chance").asDouble,
                modelData = readInt(prize, "modelData"),
            )
        } ?: emptyList(),
    )

    private fun readString(json: JsonObject, key: String): String = json.get(key)?.asString ?: ""

    private fun readInt(json: JsonObject, key: String): Int = json.get(key)?.asInt ?: 0
}
