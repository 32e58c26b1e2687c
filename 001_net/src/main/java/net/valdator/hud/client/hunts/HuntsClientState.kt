/*
 * Keeps the client's copy of the hunts, bingo, candidates, leaderboard, pool and event data as
 * Compose state, and sends JSON requests back to the server. `accept` decodes each incoming
 * payload, picks a branch by its "kind" field and replaces one property, then bumps `revision`.
 * The private parsers build the data objects through lenient readers that turn missing or mistyped
 * fields into empty, zero or false. `clear` empties every property, and all setters are private,
 * so only `accept` and `clear` change the state.
 */
package net.valdator.hud.client.hunts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import net.valdator.hud.client.network.HuntsPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

import org.slf4j.LoggerFactory

internal object HuntsClientState {
	private val logger = LoggerFactory.getLogger("ValdaTorHUD/Hunts")
	/**
	 * Each property is a Compose state holder, so any composable reading it recomposes when
	 * `accept` or `clear` assigns a new value.
	 */
	var overview by mutableStateOf<HuntsOverview?>(null)
		private set
	var bingo by mutableStateOf<BingoBoard?>(null)
		private set
	var candidates by mutableStateOf<Candidates?>(null)
		private set
	var leaders by mutableStateOf<Leaders?>(null)
		private set
	var pool by mutableStateOf<PoolInfo?>(null)
		private set
	var toast by mutableStateOf<HuntsToast?>(null)
		private set
	var turnedIn by mutableStateOf<TurnedIn?>(null)
		private set

	// Page requested by a server-initiated screen open.
	var requestedPage by mutableStateOf<String?>(null)
	/**
	 * Changes on every handled message and on every `clear`, even when the new parsed value equals
	 * the old one, so readers get a signal on each update.
	 */
	var revision by mutableIntStateOf(0)
		private set

	/**
	 * One counter shared by `turnedIn` and `toast`, so a toast after a turn-in gets id 2. Two
	 * identical events still differ by id. `clear` never resets it, so ids keep rising.
	 */
	private var eventId = 0

	/**
	 * Any exception from `canSend` is turned into false, so callers just see "unavailable".
	 */
	fun available() = runCatching { ClientPlayNetworking.canSend(HuntsPayload.ID) }.getOrDefault(false)

	/**
	 * Leaves `eventId` alone, so events that arrive after a reset never reuse an old id.
	 */
	fun clear() {
		overview = null
		bingo = null
		candidates = null
		leaders = null
		pool = null
		toast = null
		turnedIn = null
		requestedPage = null
		revision++
	}

	/**
	 * Returns without sending when the channel is unavailable. Numbers and booleans stay typed,
	 * JSON elements are nested, and everything else becomes its string. A repeated key overwrites
	 * the earlier one.
	 */
	fun request(action: String, vararg fields: Pair<String, Any>) {
		if (!available()) return
		val json = JsonObject()
		json.addProperty("action", action)
		for ((key, value) in fields) when (value) {
			is Number -> json.addProperty(key, value)
			is Boolean -> json.addProperty(key, value)
			is JsonElement -> json.add(key, value)
			else -> json.addProperty(key, value.toString())
		}
		ClientPlayNetworking.send(HuntsPayload(json.toString().toByteArray(Charsets.UTF_8)))
	}

	/**
	 * `requestCandidates("easy", 2)` sends
	 * {"action":"candidates","tier":"easy","index":2,"box":0}.
	 */
	fun requestCandidates(tier: String, index: Int, box: Int = 0) {
		request("candidates", "tier" to tier, "index" to index, "box" to box)
	}

	fun accept(data: ByteArray) {
		// Payloads over 1,048,576 bytes are dropped before decoding, with no log and no revision
		// bump.
		if (data.size > 1_048_576) return
		runCatching {
			// A root that is not a JSON object throws here, and the failure is logged by
			// `onFailure` below.
			val root = JsonParser.parseString(String(data, Charsets.UTF_8)).asJsonObject
			// A missing "v" reads as 0 and is rejected. Because `runCatching` is inline, this
			// `return` leaves `accept` entirely, so `revision` is not incremented.
			if (root.int("v") != 1) return
			// An unknown kind matches no branch but still reaches the `revision++` below.
			when (root.string("kind")) {
				"hunts" -> overview = parseOverview(root)
				"pool" -> {
					val tier = root.string("tier")
					val mode = root.string("mode")
					val items = root.array("items").map { parseReward(it.asJsonObject) }
					pool = PoolInfo(tier, mode, items)
				}
				"open" -> {
					val page = root.string("page")
					// A blank or missing page falls back to "hunts".
					requestedPage = page.ifBlank { "hunts" }
					val client = class_310.method_1551()
					// A new `HuntsScreen` is created only when `field_1755` is not already one. An
					// open screen just sees the updated `requestedPage`.
					if (client.field_1755 !is HuntsScreen) client.method_1507(HuntsScreen())
				}
				"bingo" -> bingo = parseBingo(root)
				"candidates" -> candidates = parseCandidates(root)
				"catch" -> CatchToast.push(
					root.string("species"), root.string("preview"),
					root.bool("shiny"), root.int("bingo"), root.int("lines"),
					root.bool("full"), root.int("hunts")
				)
				"leaders" -> leaders = parseLeaders(root)
				"turnedIn" -> {
					eventId++
					turnedIn = TurnedIn(
						eventId,
						root.bool("ok"),
						root.string("tier"),
						root.string("species"),
						root.array("rewards").map { parseReward(it.asJsonObject) }
					)
				}
				"toast" -> {
					eventId++
					toast = HuntsToast(eventId, root.bool("ok"), root.string("message"))
				}
			}
			// Runs only when parsing succeeded, so a thrown parse leaves every property and the
			// revision untouched.
			revision++
		}.onFailure { logger.error("Cannot read hunts message", it) }
	}

	/**
	 * "me", "global" and "solo" must be objects. If one is absent, the reads below throw and
	 * `accept` logs the message without changing `overview`.
	 */
	private fun parseOverview(root: JsonObject): HuntsOverview {
		// One timestamp is shared by the global block and every solo tier, so all their
		// `remaining` values count from the same instant.
		val now = System.currentTimeMillis()
		val me = root.getAsJsonObject("me")
		val g = root.getAsJsonObject("global")
		val s = root.getAsJsonObject("solo")
		return HuntsOverview(
			me = HuntMe(me.string("name"), me.int("points"), me.int("rank")),
			leaderboard = root.bool("leaderboard"),
			bingoEnabled = root.bool("bingoEnabled"),
			take = root.bool("take"),
			global = GlobalHunts(
				g.bool("enabled"),
				g.bool("locked"),
				g.int("points"),
				g.bool("shared"),
				g.string("state").ifBlank { "soon" },
				g.long("remaining"),
				g.long("total").coerceAtLeast(1L),
				g.array("hunts").mapIndexed { i, v -> parseTarget(v.asJsonObject, i) },
				now
			),
			soloEnabled = s.bool("enabled"),
			soloAuto = s.bool("auto"),
			tiers = s.array("tiers").map { value ->
				val tier = value.asJsonObject
				// `total` is kept at least 1, so a 0 becomes 1. A missing or non-object "hunt"
				// gives a tier with no target.
				SoloTier(
					tier.string("id"),
					tier.string("name"),
					tier.int("points"),
					tier.int("timeLimit"),
					tier.int("cooldown"),
					tier.string("state"),
					tier.long("remaining"),
					tier.long("total").coerceAtLeast(1L),
					tier.get("hunt")?.takeIf { it.isJsonObject }?.asJsonObject?.let { parseTarget(it, 0) },
					now
				)
			}
		)
	}

	private fun parseBingo(root: JsonObject): BingoBoard {
		val enabled = root.bool("enabled")
		// When disabled, a board with fixed defaults is returned without reading any other field.
		if (!enabled) return BingoBoard(false, 4, 7, 0, 1, 0, 0, false, emptySet(), emptyList(), 0, 0, emptyList(), emptyList(), emptyList(), 0, 0, System.currentTimeMillis())
		// Must be present when the board is enabled; otherwise the reads below throw and get
		// logged.
		val rewards = root.getAsJsonObject("rewards")
		// A missing key yields an empty reward list.
		fun rewardList(key: String) = rewards.array(key).map { value ->
			val reward = value.asJsonObject
			BingoReward(reward.string("kind"), reward.long("amount"), reward.string("label"))
		}
		return BingoBoard(
			enabled = true,
			rows = root.int("rows").coerceAtLeast(1),
			cols = root.int("cols").coerceAtLeast(1),
			remaining = root.long("remaining"),
			duration = root.long("duration").coerceAtLeast(1L),
			replacementsLeft = root.int("replacementsLeft"),
			maxReplacements = root.int("maxReplacements"),
			fullClaimed = root.bool("fullClaimed"),
			lines = root.array("lines").map { it.asInt }.toSet(),
			cells = root.array("cells").mapIndexed { i, v -> parseTarget(v.asJsonObject, i) },
			linePoints = rewards.int("linePoints"),
			fullPoints = rewards.int("fullPoints"),
			horizontal = rewardList("horizontal"),
			vertical = rewardList("vertical"),
			full = rewardList("full"),
			points = root.int("points"),
			rank = root.int("rank"),
			receivedAt = System.currentTimeMillis()
		)
	}

	/**
	 * A "count" of 0, a negative count or a missing count becomes 1.
	 */
	private fun parseReward(o: JsonObject) = HuntReward(
		o.string("kind"), o.string("item"), o.int("count").coerceAtLeast(1), o.string("title"), o.double("chance")
	)

	/**
	 * Uses the explicit "index" when present, else the array position, so the third cell without
	 * an index gets 2.
	 */
	private fun parseTarget(o: JsonObject, fallbackIndex: Int) = HuntTarget(
		if (o.has("index")) o.int("index") else fallbackIndex,
		o.string("species"), o.string("preview"), o.string("form"), o.bool("shiny"),
		o.string("gender"), o.string("nature"),
		o.array("ivs").map { it.asString }, o.array("types").map { it.asString },
		o.string("rarity").ifBlank { "common" },
		o.array("rewards").map { parseReward(it.asJsonObject) },
		o.bool("completed"), o.long("completedAt")
	)

	private fun parseCandidate(o: JsonObject) = Candidate(
		o.string("source"), o.int("slot"), o.int("box"), o.string("uuid"),
		o.string("species"), o.string("preview"), o.string("nickname"), o.int("level"),
		o.string("nature"), o.string("ability"), o.string("gender"), o.bool("shiny"),
		o.string("form"), o.bool("ok"), o.array("reasons").map { it.asString },
		o.array("ivs").map { it.asInt }, o.array("types").map { it.asString }
	)

	/**
	 * The hunt's fallback index comes from the root "index", not from any array position.
	 */
	private fun parseCandidates(root: JsonObject): Candidates {
		return Candidates(
			root.string("tier"), root.int("index"), root.bool("take"),
			parseTarget(root.getAsJsonObject("hunt"), root.int("index")),
			root.array("party").map { parseCandidate(it.asJsonObject) },
			root.int("boxes"), root.int("box"),
			root.array("pc").map { parseCandidate(it.asJsonObject) }
		)
	}

	private fun JsonObject.parseRanks(key: String) = array(key).map {
		Rank(it.asJsonObject.string("name"), it.asJsonObject.int("points"))
	}

	private fun parseLeaders(root: JsonObject): Leaders = Leaders(
		root.parseRanks("hunts"), root.parseRanks("bingo"),
		root.string("me"), root.int("huntsRank"), root.int("huntsPoints"),
		root.int("bingoRank"), root.int("bingoPoints"), root.bool("huntsEnabled")
	)

	/**
	 * Each reader returns its default when the key is missing or not a primitive, but a
	 * non-numeric string read by `int`, `long` or `double` still throws, and `accept` catches it.
	 */
	private fun JsonObject.string(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
	private fun JsonObject.int(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
	private fun JsonObject.long(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asLong ?: 0L
	private fun JsonObject.double(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0
	private fun JsonObject.bool(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean == true
	/**
	 * A missing or non-array value yields a fresh empty `JsonArray`, so callers can always `map`
	 * over the result.
	 */
	private fun JsonObject.array(key: String) = get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
}
