/*
 * Keeps the client's copy of expedition data and sends player actions to the server. Outgoing
 * actions go through request, which builds a JSON object and sends it as UTF-8 bytes in an
 * ExpeditionPayload. Incoming bytes go through accept, which checks the version, branches on kind
 * and stores a parsed snapshot in one of the Compose-backed properties. The private JsonObject
 * readers turn missing or non-primitive fields into empty or zero values and tidy display text, so
 * the parse functions read fields without null checks. Each message that passes the version check,
 * and each clear, bumps revision.
 */
package net.valdator.hud.client.expedition

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.nio.charset.StandardCharsets

import net.valdator.hud.client.hud.HudBanner
import net.valdator.hud.client.network.ExpeditionPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

import org.slf4j.LoggerFactory

/**
 * Client-side store of the Expeditions data sent by the server.
 *
 * Screens read the Compose state below, so a parsed payload updates the UI.
 */
object ExpeditionClientState {

    private val logger = LoggerFactory.getLogger("ValdaTorHUD/Expeditions")

    /**
     * Each holds the latest snapshot of one message kind. It is null until the first message of
     * that kind arrives or after clear, and accept replaces it whole; writes are private, so only
     * this object changes them.
     */
    var home by mutableStateOf<ExpHome?>(null); private set
    var catalog by mutableStateOf<ExpCatalog?>(null); private set
    var pokemon by mutableStateOf<ExpPokemonList?>(null); private set
    var detail by mutableStateOf<ExpSlotDetail?>(null); private set
    var contracts by mutableStateOf<ExpContracts?>(null); private set
    var rankings by mutableStateOf<ExpRankings?>(null); private set
    var encounters by mutableStateOf<ExpEncounters?>(null); private set
    /** Location and its loot table, sent by the server. */
    var lootInfo by mutableStateOf<Pair<String, List<ExpLootInfo>>?>(null); private set
    /**
     * Each toast takes a fresh id from toastId, so two identical messages in a row still produce
     * unequal values.
     */
    var toast by mutableStateOf<ExpToast?>(null); private set
    /** The first component is a running event id, so equal consecutive
     *  results still differ. */
    var startedEvent by mutableStateOf<Pair<Int, Boolean>?>(null); private set
    /**
     * Holds event id, success flag and sale text. The text is the sold amount, "sold" when that
     * amount is blank, or empty when nothing was sold.
     */
    var settledEvent by mutableStateOf<Triple<Int, Boolean, String>?>(null); private set

    /** Page and slot requested by the server's open message. */
    var requestedPage: Pair<String, Int>? by mutableStateOf(null)
    /** Increments after each handled message and on clear. */
    var revision by mutableIntStateOf(0); private set

    /**
     * These counters only ever increase, and clear leaves them as they are, so ids stay distinct
     * across clears. startedEvent and settledEvent share eventId, so a start followed by a settle
     * gets ids 1 and 2.
     */
    private var toastId = 0
    private var eventId = 0

    @Volatile private var pokemonPending = false

    /**
     * True when ExpeditionPayload can be sent on the current connection; any exception from the
     * check counts as unavailable.
     */
    fun available(): Boolean = try {
        ClientPlayNetworking.canSend(ExpeditionPayload.ID)
    } catch (e: Throwable) {
        false
    }

    /** Clears all remote data. */
    fun clear() {
        // Resets every snapshot and requestedPage together, then bumps revision so readers of
        // revision see a change even though the values are now null.
        home = null
        catalog = null
        pokemon = null
        detail = null
        contracts = null
        rankings = null
        encounters = null
        lootInfo = null
        toast = null
        startedEvent = null
        settledEvent = null
        requestedPage = null
        revision++
    }

    /** Sends an action with its fields as JSON. */
    fun request(action: String, vararg fields: Pair<String, Any>) {
        // When the channel is unavailable the action is dropped silently and nothing is queued.
        if (!available()) return
        val json = JsonObject()
        json.addProperty("action", action)
        // Numbers and booleans keep their JSON type, JsonElement values such as the supplies
        // object from start are nested as they are, and anything else is sent as its toString
        // text.
        for ((key, value) in fields) when (value) {
            is Number -> json.addProperty(key, value)
            is Boolean -> json.addProperty(key, value)
            is JsonElement -> json.add(key, value)
            else -> json.addProperty(key, value.toString())
        }
        // The compact JSON text is encoded as UTF-8, the same charset accept uses to decode
        // replies.
        ClientPlayNetworking.send(ExpeditionPayload(json.toString().toByteArray(StandardCharsets.UTF_8)))
    }

    /** Drops the old list and requests the Pokémon for a location. */
    fun requestPokemon(location: String) {
        // Clearing first means pokemon reads null until the reply for the new location replaces
        // it, rather than still holding the previous location's list.
        pokemon = null
        request("pokemon", "location" to location)
    }

    fun start(slot: Int, location: String, pokemonKey: Int, hours: Int, supplies: Map<String, Int>) {
        val map = JsonObject()
        // Only positive counts are sent, e.g. {rope=2, food=0} becomes {"rope":2}; the object then
        // goes through request's JsonElement branch.
        for ((item, count) in supplies) if (count > 0) map.addProperty(item, count)
        request(
            "start",
            "slot" to slot, "location" to location, "pokemon" to pokemonKey,
            "hours" to hours, "supplies" to map,
        )
    }

    /** Reads a server payload tolerantly: unknown kinds and fields are ignored. */
    fun accept(data: ByteArray) {
        // Payloads larger than 1,048,576 bytes are ignored before any decoding.
        if (data.size > 1_048_576) return
        try {
            // Text that is not a JSON object throws here and ends in the catch below.
            val root = JsonParser.parseString(String(data, StandardCharsets.UTF_8)).asJsonObject
            // Only version 1 is read; a missing v reads as 0, so the message is dropped without
            // bumping revision.
            if (root.int("v") != 1) return
            // Each parse runs before its assignment, so a parse that throws leaves the previous
            // snapshot in place. Unknown kinds match no branch but still bump revision.
            when (root.string("kind")) {
                "home" -> home = parseHome(root)
                "catalog" -> catalog = parseCatalog(root)
                "pokemon" -> pokemon = parsePokemon(root)
                "slot" -> detail = parseDetail(root)
                "contracts" -> contracts = parseContracts(root)
                "encounters" -> encounters = parseEncounters(root)
                "rankings" -> rankings = parseRankings(root)
                "loot" -> lootInfo = root.string("location") to root.array("items").map {
                    // Each loot item becomes one ExpLootInfo; missing numbers such as chance, min
                    // and max read as 0.
                    it.asJsonObject.run {
                        ExpLootInfo(
                            string("item"),
                            string("rarity"),
                            string("rarityLabel"),
                            string("source"),
                            double("chance"),
                            int("min"),
                            int("max"),
                        )
                    }
                }
                "toast" -> toast = ExpToast(++toastId, root.bool("ok"), root["message"]?.asString.orEmpty().toastText())
                "started" -> startedEvent = (++eventId) to root.bool("ok")
                "settled" -> settledEvent = Triple(
                    ++eventId,
                    root.bool("ok"),
                    if (root.bool("sold")) root.string("amount").ifBlank { "sold" } else "",
                )
                "open" -> {
                    // The page and slot are stored before any screen is created. method_1507 gets
                    // a new ExpeditionScreen only when field_1755 is not already one, so an
                    // existing ExpeditionScreen is kept and only requestedPage changes.
                    requestedPage = root.string("page") to root.int("slot")
                    val client = class_310.method_1551()
                    if (client.field_1755 !is ExpeditionScreen) client.method_1507(ExpeditionScreen())
                }
                "close" -> {
                    val client = class_310.method_1551()
                    // method_1507(null) is called only when field_1755 is an ExpeditionScreen, so
                    // any other screen is left alone.
                    if (client.field_1755 is ExpeditionScreen) client.method_1507(null)
                }
                "banner" -> {
                    // Known types each choose a color and a sound; any other or missing type falls
                    // back to the last pair.
                    val (color, sound) = when (root.string("type")) {
                        "gold" -> 0xFFC34A to HudBanner.Sound.SUCCESS
                        "danger" -> 0xFF5F6D to HudBanner.Sound.WARN
                        "warn" -> 0xFFB84A to HudBanner.Sound.WARN
                        else -> 0x4DD6C1 to HudBanner.Sound.SPECIAL
                    }
                    // The first argument joins type and title, e.g. type gold with title Done
                    // gives expedition:gold:Done. The title here is tidied, while the type is not.
                    HudBanner.show(
                        "expedition:" + root.string("type") + ":" + root.string("title"),
                        color,
                        root.string("title"),
                        root.string("subtitle"),
                        root.string("hint"),
                        root.string("icon"),
                        sound,
                    )
                }
            }
            // Reached for every version-1 message that did not throw, whatever its kind.
            revision++
        } catch (e: Throwable) {
            // Any failure, including a non-numeric value read as a number, is logged. The message
            // is then dropped and revision is not bumped.
            logger.error("Cannot read expedition message", e)
        }
    }

    /** Keys whose text values are tidied of decorative wrapping. */
    private val textKeys = setOf(
        "name", "locationName", "text", "description", "focus", "bias", "title",
        "line1", "line2", "message", "source", "typeLabel", "rarityLabel",
        "dangerLabel", "archetypeLabel",
        "trainingLabel", "risk", "label",
    )

    /** Strip decorative symbols around a text; inner characters stay as they are. */
    private val leadingNoise = Regex("^[^\\p{L}\\p{N}\\[(+×]+")
    /**
     * At the end, characters other than letters, digits and . ! ? ) % ] are stripped, so closing
     * punctuation and brackets survive.
     */
    private val trailingNoise = Regex("[^\\p{L}\\p{N}.!?)%\\]]+$")
    /**
     * Matches a leading bracketed tag with the symbols around it; in "» [Expeditions] » Done!" it
     * matches everything before Done!.
     */
    private val messagePrefix = Regex("^[^\\p{L}\\p{N}\\[]*\\[[^\\]]+][^\\p{L}\\p{N}]*")

    /**
     * Example: "  ✦ Cave ✦ " is trimmed, loses the leading ✦ and the trailing ✦, and becomes
     * "Cave". A text made only of symbols becomes empty.
     */
    private fun String.tidy(): String = trim()
        .replace(leadingNoise, "")
        .replace(trailingNoise, "")
        .trim()

    /**
     * The bracketed prefix is removed before tidying, so "» [Expeditions] » Done!" yields "Done!".
     * accept passes the raw message value here rather than reading it through string.
     */
    private fun String.toastText(): String = trim().replace(messagePrefix, "").tidy()

    private fun JsonObject.string(key: String): String {
        // A missing key, JSON null, array or object reads as an empty string. Only keys listed in
        // textKeys are tidied.
        val raw = this[key]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        return if (key in textKeys) raw.tidy() else raw
    }

    /**
     * Missing or non-primitive values read as 0. A string that is not a number throws instead, and
     * that fails the whole message in accept.
     */
    private fun JsonObject.int(key: String): Int =
        this[key]?.takeIf { it.isJsonPrimitive }?.asInt ?: 0

    private fun JsonObject.long(key: String): Long =
        this[key]?.takeIf { it.isJsonPrimitive }?.asLong ?: 0

    private fun JsonObject.double(key: String): Double =
        this[key]?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0

    private fun JsonObject.bool(key: String): Boolean =
        this[key]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false

    /**
     * Missing or non-array values give an empty array, so the callers' map calls yield empty
     * lists.
     */
    private fun JsonObject.array(key: String) = this[key]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

    /**
     * now is passed in so every slot of one message shares one receivedAt value. A blank rarity
     * becomes common.
     */
    private fun parseSlot(o: JsonObject, now: Long): ExpSlot = ExpSlot(
        index = o.int("index"),
        state = o.string("state"),
        unlockLevel = o.int("unlockLevel"),
        legacy = o.bool("legacy"),
        species = o.string("species"),
        preview = o.string("preview"),
        nickname = o.string("nickname"),
        rarity = o.string("rarity").ifBlank { "common" },
        rarityLabel = o.string("rarityLabel"),
        level = o.int("level"),
        location = o.string("location"),
        locationName = o.string("locationName"),
        locationIcon = o.string("locationIcon"),
        hp = o.int("hp"),
        maxHp = o.int("maxHp"),
        lootCount = o.int("lootCount"),
        progress = o.double("progress").toFloat(),
        remaining = o.long("remaining"),
        rate = o.double("rate").toFloat(),
        cooldown = o.long("cooldown"),
        cooldownTotal = o.long("cooldownTotal"),
        receivedAt = now,
    )

    private fun parseHome(root: JsonObject): ExpHome {
        // One timestamp is taken before parsing, and all slots share it.
        val now = System.currentTimeMillis()
        // player is required: if it is absent the reads below throw, and accept keeps the previous
        // home.
        val p = root.getAsJsonObject("player")
        // xpNext is kept at least 1, so a missing value of 0 becomes 1.
        val player = ExpPlayer(
            name = p.string("name"),
            level = p.int("level"),
            xp = p.int("xp"),
            xpNext = p.int("xpNext").coerceAtLeast(1),
            unlockedSlots = p.int("unlockedSlots"),
            nextSlotLevel = p.int("nextSlotLevel"),
            completed = p.int("completed"),
            failed = p.int("failed"),
            lootScore = p.int("lootScore"),
            balanceOk = p.bool("balanceOk"),
            balance = p.string("balance"),
        )
        // last is null unless the field is a JSON object. Its supplies map is empty when absent,
        // while a non-numeric count throws.
        val last = root["last"]?.takeIf { it.isJsonObject }?.asJsonObject?.run {
            ExpLast(
                string("location"),
                string("name"),
                int("hours"),
                getAsJsonObject("supplies")?.entrySet()?.associate { it.key to it.value.asInt }.orEmpty(),
            )
        }
        return ExpHome(
            player = player,
            slots = root.array("slots").map { parseSlot(it.asJsonObject, now) },
            encounters = root.int("encounters"),
            encounterCapacity = root.int("encounterCapacity"),
            contractsReady = root.int("contractsReady"),
            last = last,
        )
    }

    /**
     * onlineMultiplier is kept at least 0.1 and suppliesLimit at least 1, so missing zeros become
     * 0.1 and 1.
     */
    private fun parseCatalog(root: JsonObject) = ExpCatalog(
        onlineMultiplier = root.double("onlineMultiplier").coerceAtLeast(0.1),
        cooldownRatio = root.double("cooldownRatio"),
        durations = root.array("durations").map { it.asJsonObject.run { ExpDuration(int("hours"), long("cooldown")) } },
        categories = root.array("categories").map {
            it.asJsonObject.run { ExpCategory(string("id"), string("name"), string("icon")) }
        },
        locations = root.array("locations").map { e ->
            e.asJsonObject.run {
                // loot and species are read as plain string arrays with no tidying, unlike the
                // string fields.
                ExpLocation(
                    id = string("id"),
                    name = string("name"),
                    category = string("category"),
                    realm = string("realm"),
                    icon = string("icon"),
                    requiredLevel = int("requiredLevel"),
                    minLevel = int("minLevel"),
                    recLevel = int("recLevel"),
                    minTraining = int("minTraining"),
                    recTraining = int("recTraining"),
                    danger = double("danger"),
                    dangerLabel = string("dangerLabel"),
                    types = array("types").map { t -> t.asJsonObject.run { ExpType(string("id"), string("label")) } },
                    loot = array("loot").map { it.asString },
                    species = array("species").map { it.asString },
                    speciesChance = double("speciesChance"),
                    bias = string("bias"),
                    biasChance = double("biasChance"),
                )
            }
        },
        realms = root.array("realms").map { e ->
            e.asJsonObject.run {
                ExpRealm(
                    string("id"),
                    string("name"),
                    string("icon"),
                    int("requiredLevel"),
                    string("description"),
                    string("focus"),
                    array("locations").map { it.asString },
                )
            }
        },
        supplies = root.array("supplies").map { e ->
            e.asJsonObject.run {
                ExpSupply(string("item"), string("effect"), string("text"), int("price"), string("priceText"), bool("single"))
            }
        },
        suppliesLimit = root.int("suppliesLimit").coerceAtLeast(1),
        economy = root.bool("economy"),
        bypass = root.bool("bypass"),
        startCost = root.string("startCost"),
        startCostValue = root.double("startCostValue"),
        presets = root.array("presets").map { e ->
            e.asJsonObject.run {
                // Preset supplies are read like those of last: the map is empty when absent.
                ExpPreset(
                    string("id"),
                    string("name"),
                    string("description"),
                    getAsJsonObject("supplies")?.entrySet()?.associate { it.key to it.value.asInt }.orEmpty(),
                )
            }
        },
        help = root.array("help").map { e ->
            e.asJsonObject.run { ExpHelp(string("icon"), string("title"), string("line1"), string("line2")) }
        },
    )

    private fun parsePokemon(root: JsonObject) = ExpPokemonList(
        location = root.string("location"),
        minLevel = root.int("minLevel"),
        truncated = root.bool("truncated"),
        items = root.array("items").map { e ->
            e.asJsonObject.run {
                // A blank rarity becomes common, as it does for slots.
                ExpPokemon(
                    key = int("key"),
                    source = string("source"),
                    box = int("box"),
                    slot = int("slot"),
                    species = string("species"),
                    preview = string("preview"),
                    nickname = string("nickname"),
                    level = int("level"),
                    rarity = string("rarity").ifBlank { "common" },
                    rarityLabel = string("rarityLabel"),
                    eligible = bool("eligible"),
                    iv = int("iv"),
                    ev = int("ev"),
                    training = int("training"),
                    trainingMin = int("trainingMin"),
                    trainingRec = int("trainingRec"),
                    trainingStatus = string("trainingStatus"),
                    trainingLabel = string("trainingLabel"),
                    archetype = string("archetype"),
                    archetypeLabel = string("archetypeLabel"),
                    speed = double("speed"),
                    guard = double("guard"),
                    loot = double("loot"),
                    hpBonus = int("hpBonus"),
                    healing = double("healing"),
                    affinity = double("affinity"),
                    types = array("types").map { t -> t.asString },
                )
            }
        },
    )

    /**
     * Both the detail and slot objects are required. The slot goes through parseSlot with a
     * timestamp taken here.
     */
    private fun parseDetail(root: JsonObject): ExpSlotDetail {
        val now = System.currentTimeMillis()
        val d = root.getAsJsonObject("detail")
        return ExpSlotDetail(
            slot = parseSlot(root.getAsJsonObject("slot"), now),
            detail = ExpDetail(
                archetype = d.string("archetype"),
                archetypeLabel = d.string("archetypeLabel"),
                speed = d.double("speed"),
                guard = d.double("guard"),
                loot = d.double("loot"),
                hpBonus = d.int("hpBonus"),
                healing = d.double("healing"),
                affinity = d.double("affinity"),
                risk = d.string("risk"),
                stages = d.int("stages"),
                stagesTotal = d.int("stagesTotal"),
                quote = d.string("quote"),
                canSell = d.bool("canSell"),
            ),
            loot = root.array("loot").map { e ->
                e.asJsonObject.run {
                    // count is kept at least 1, so a missing count shows as one item; a blank
                    // rarity becomes common.
                    ExpLootStack(string("item"), int("count").coerceAtLeast(1), string("rarity").ifBlank { "common" }, string("rarityLabel"), string("source"))
                }
            },
            events = root.array("events").map { e ->
                e.asJsonObject.run { ExpEvent(string("type"), string("label"), string("message"), long("at")) }
            },
            supplies = root.array("supplies").map { e ->
                e.asJsonObject.run { ExpSupplyStack(string("item"), int("count"), string("effect")) }
            },
        )
    }

    /**
     * The current time is stored beside resetIn. Each goal is kept at least 1, so a missing goal
     * of 0 becomes 1.
     */
    private fun parseContracts(root: JsonObject) = ExpContracts(root.long("resetIn"), root.array("items").map { e ->
        e.asJsonObject.run {
            ExpContract(
                int("index"), string("type"), string("typeLabel"), string("location"),
                string("locationName"), string("item"), int("progress"), int("goal").coerceAtLeast(1),
                int("rewardXp"), string("rewardMoney"), bool("completed"), bool("claimed"),
            )
        }
    }, System.currentTimeMillis())

    /**
     * Both leaderboards go through parseRanks, read from the expeditions and loot keys.
     */
    private fun parseRankings(root: JsonObject) = ExpRankings(
        parseRanks(root, "expeditions"), parseRanks(root, "loot"),
        root.int("myExpeditionsRank"), root.int("myLootRank"), root.string("me"),
    )

    /**
     * Stores capacity, the items and the current time; a blank rarity becomes common.
     */
    private fun parseEncounters(root: JsonObject) = ExpEncounters(root.int("capacity"), root.array("items").map { e ->
        e.asJsonObject.run {
            ExpEncounter(string("id"), string("rarity").ifBlank { "common" }, string("rarityLabel"), string("location"), string("locationName"), string("state"), long("remaining"))
        }
    }, System.currentTimeMillis())

    /**
     * A missing or non-array list gives an empty ranking.
     */
    private fun parseRanks(root: JsonObject, key: String): List<ExpRank> =
        root.array(key).map { e -> e.asJsonObject.run { ExpRank(string("name"), int("level"), int("value")) } }
}
