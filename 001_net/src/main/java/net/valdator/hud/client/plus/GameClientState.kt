/*
 * Keeps the mini-games screens' client-side data as Compose snapshot state, so any screen reading
 * a field recomposes when a server message replaces it. The single entry point, accept, switches
 * on a message kind and rebuilds the matching immutable record from its JSON payload, sometimes
 * also updating the shared coin balance. Some kinds are passed on to ExtrasClientState instead.
 * The "mg.show" kind picks the page and opens a GameScreen when one is not already showing. Absent
 * or JSON-null fields read as "", 0, false or an empty list, so partial payloads still produce
 * complete records.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import net.minecraft.class_310

/** Client-side state of the mini-games screens, filled from server messages. */
object GameClientState {
    /**
     * The player's balance as last reported; "mg.hub", "mg.mode", "mg.pick", "mg.memory",
     * "mg.roulette", "mg.rocket" and "mg.voltorb" all overwrite it, and clear() leaves it as it
     * is.
     */
    var coins by mutableStateOf(0L)
    var games by mutableStateOf<List<GameEntry>>(emptyList())

    /** Wall-clock time the hub was last received. */
    var hubReceivedAt by mutableStateOf(0L)

    /** The open game's mode screen, when the server has sent one. */
    var mode by mutableStateOf<GameMode?>(null)

    /** The species list used by the wordle screen. */
    var catalog by mutableStateOf<List<WordleSpecies>>(emptyList())

    /** The running round of the open screen, when there is one. */
    var wordle by mutableStateOf<WordleInfo?>(null)
    /**
     * Like wordle, each nullable round field is replaced whole by its own message kind and reset
     * to null by clear().
     */
    var memory by mutableStateOf<MemoryInfo?>(null)
    var voltorb by mutableStateOf<VoltorbInfo?>(null)

    /** The option groups of the game being set up. */
    var setup by mutableStateOf<GameSetup?>(null)
    var pick by mutableStateOf<PickInfo?>(null)
    var quiz by mutableStateOf<QuizInfo?>(null)
    var roulette by mutableStateOf<RouletteInfo?>(null)
    var rocket by mutableStateOf<RocketInfo?>(null)
    var exchange by mutableStateOf<ExchangeInfo?>(null)

    /** The last exchange quote the server sent, if any. */
    var exchangeQuote by mutableStateOf<ExchangeQuote?>(null)
    /**
     * Only this file sets the page, either from "mg.show" or back to Hub in clear().
     */
    internal var page: GamePage by mutableStateOf(GamePage.Hub)

    /** The latest toast message. */
    var toast by mutableStateOf<PlusToast?>(null)
    /**
     * Source of toast ids; it is never reset, so ids stay distinct even across clear().
     */
    private var counter = 0

    /**
     * Kinds not listed in the when are ignored without error. A field of the wrong JSON type is
     * not defaulted by the helpers below, so Gson's conversion exception leaves this method and
     * the remaining assignments for that message are skipped.
     */
    fun accept(kind: String, root: JsonObject) {
        // Read once so every record built from one message carries the same receipt time.
        val now = System.currentTimeMillis()
        when (kind) {
            "mg.hub" -> {
                coins = root.long("coins")
                hubReceivedAt = now
                // Replaces the whole list; an absent "games" array empties it instead of keeping
                // the old entries.
                games = root.objects("games").map { g ->
                    GameEntry(g.str("id"), g.str("name"), g.str("item"), g.str("desc"),
                        g.flag("maintenance"), g.long("cooldown"))
                }
            }
            "mg.mode" -> {
                coins = root.long("coins")
                mode = GameMode(root.str("game"), root.str("name"), root.str("item"),
                    root.flag("maintenance"), root.long("cooldown"),
                    root.getAsJsonArray("guide")?.map { it.asString } ?: emptyList(),
                    root.objects("stats").map { GameStat(it.str("k"), it.str("v")) }, now)
            }
            "mg.wordle.catalog" -> catalog = (root.get("list") as? JsonArray)?.map { it.asJsonArray }
                ?.map { r ->
                    WordleSpecies(r[0].asString, r[1].asString, r[2].asInt, r[3].asInt,
                        r[4].asString, r[5].asString, r[6].asDouble, r[7].asDouble)
                } ?: emptyList()
            "mg.pick" -> {
                coins = root.long("coins")
                pick = PickInfo(root.str("game"), root.str("title"), root.str("phase"), root.str("key"),
                    root.long("left"), root.int("round"), root.int("rounds"), root.int("found"),
                    root.int("need"),
                    root.objects("cards").map { c ->
                        PickCard(c.str("id"), c.str("n"), c.int("s"), c.flag("sh"))
                    },
                    root.objects("head").map { h -> pickHead(h) },
                    root.getAsJsonArray("answers")?.map { it.asString } ?: emptyList(),
                    root.getAsJsonObject("reveal")?.let { pickHead(it) },
                    root.flag("finished"), root.flag("won"), root.long("reward"),
                    root.long("timeMs"), root.flag("duel"),
                    root.flag("waiting"), root.str("opponent"),
                    root.str("stake"), root.flag("event"),
                    root.int("completed"), now)
            }
            "mg.quiz" -> quiz = QuizInfo(root.str("game"), root.int("index"),
                root.int("total"), root.int("correct"), root.int("errors"), root.int("maxErrors"),
                root.str("species"), root.str("name"), root.str("prompt"),
                root.getAsJsonArray("selected")?.map { it.asString }?.toSet() ?: emptySet(),
                root.flag("finished"), root.flag("won"), root.flag("waiting"), root.long("reward"),
                root.getAsJsonArray("mistakes")?.map { it.asString } ?: emptyList(),
                root.flag("duel"), root.str("opponent"), root.str("stake"), root.flag("event"),
                root.getAsJsonArray("types")?.map { it.asString } ?: emptyList())
            "mg.setup" -> setup = GameSetup(
                root.str("game"), root.str("name"),
                root.objects("groups").map { g ->
                    SetupGroup(g.str("id"), g.str("title"),
                        g.objects("options").map { o ->
                            SetupOption(o.str("id"), o.str("name"), o.str("desc"), o.long("cooldown"))
                        })
                }, now)
            "mg.show" -> {
                // A missing "page" reads as "", which, like any unknown name, falls through to
                // Hub.
                page = when (root.str("page")) {
                    "wordle" -> GamePage.Wordle
                    "pick" -> GamePage.Pick
                    "quiz" -> GamePage.Quiz
                    "memory" -> GamePage.Memory
                    "roulette" -> GamePage.Roulette
                    "rocket" -> GamePage.Rocket
                    "voltorb" -> GamePage.Voltorb
                    "shop" -> GamePage.Shop
                    "leaders" -> GamePage.Leaders
                    "event" -> GamePage.Event
                    "challenge" -> GamePage.Challenge
                    "setup" -> GamePage.Setup
                    "exchange" -> GamePage.Exchange
                    "mode" -> GamePage.Mode
                    else -> GamePage.Hub
                }
                // When method_1551() yields null, accept returns here; the page has already been
                // set.
                val client = class_310.method_1551() ?: return
                // Checking field_1755 first means a repeated "mg.show" only switches the page on
                // the open GameScreen rather than opening a new one through method_1507.
                if (client.field_1755 !is GameScreen) client.method_1507(GameScreen())
            }
            "mg.event",
            "mg.shop",
            "mg.leaders",
            "mg.challenge" -> ExtrasClientState.accept(kind, root)
            "mg.wordle" -> wordle = WordleInfo(root.int("max"), root.flag("finished"),
                root.objects("rows").map { w ->
                    WordleRow(w.str("id"), w.str("name"), w.str("g"), w.str("gv"), w.str("t1"),
                        w.str("t1v"), w.str("t2"), w.str("t2v"), w.str("h"),
                        w.str("hv"), w.str("w"), w.str("wv"))
                }, root.flag("won"), root.str("target"), root.str("targetName"),
                root.long("reward"), root.flag("duel"), root.str("opponent"), root.str("stake"),
                root.flag("event"), root.flag("waiting"))
            "mg.memory" -> {
                coins = root.long("coins")
                // Passes the coins value assigned on the line above, so the record and the shared
                // balance always match for this message.
                memory = MemoryInfo(coins, root.flag("active"),
                    root.objects("sizes").map { s -> MemorySize(s.int("pairs"), s.long("cooldown"), s.int("best")) },
                    root.int("pairs"), root.int("moves"), root.int("found"), root.flag("completed"),
                    root.long("elapsed"),
                    root.objects("cards").map { c -> MemoryCard(c.int("s"), c.str("id"), c.str("n")) },
                    root.flag("duel"), root.str("opponent"), root.str("stake"), root.str("result"),
                    root.int("opponentFound"), root.flag("event"), now)
            }
            "mg.roulette" -> {
                // "me" may be absent, for example when the player has no bet, and then the
                // personal fields below fall back to "", 0 and false.
                val me = root.getAsJsonObject("me")
                roulette = RouletteInfo(root.str("phase"), root.long("left"), root.long("spinMs"),
                    root.long("spinElapsed"), root.int("players"), root.long("bank"),
                    root.long("balance"), root.long("min"), root.long("max"), root.int("minPlayers"),
                    root.str("hash"), root.str("result"), root.str("strip"), root.str("seed"),
                    root.objects("colors").map { c ->
                        RouletteColorInfo(c.str("c"), c.long("bank"), c.int("players"), c.int("factor"),
                            c.objects("list").map { b ->
                                RouletteBettor(b.str("n"), b.long("s"), b.long("p"), b.flag("w"))
                            })
                    },
                    me?.str("color") ?: "", me?.long("stake") ?: 0L,
                    me?.long("payout") ?: 0L, me?.flag("won") ?: false, now)
                // The shared balance takes the payload's "balance", and is assigned only after the
                // record is built.
                coins = root.long("balance")
            }
            "mg.rocket" -> {
                val me = root.getAsJsonObject("me")
                // Unlike the helper readers, the multipliers have their own defaults when absent:
                // 100.0 for the maximum, 1.0 for the current value, and 0.0 for crash and
                // per-player values.
                rocket = RocketInfo(root.str("phase"), root.long("left"), root.long("elapsed"),
                    root.long("flightMs"), root.get("maxMultiplier")?.asDouble ?: 100.0,
                    root.get("multiplier")?.asDouble ?: 1.0,
                    root.long("balance"), root.long("min"),
                    root.long("max"), root.str("hash"), root.get("crash")?.asDouble ?: 0.0,
                    root.str("seed"),
                    root.objects("list").map { a ->
                        RocketPlayer(a.str("n"), a.long("s"), a.flag("cashed"),
                            a.get("m")?.asDouble ?: 0.0, a.long("p"))
                    }, root.int("players"), me?.long("stake") ?: 0L, me?.flag("cashed") ?: false,
                    me?.get("m")?.asDouble ?: 0.0, me?.long("payout") ?: 0L, now)
                coins = root.long("balance")
            }
            "mg.voltorb" -> {
                // The shared balance again comes from "balance"; the separate "coins" field goes
                // only into VoltorbInfo and does not touch the shared coins.
                coins = root.long("balance")
                voltorb = VoltorbInfo(root.int("level"), root.long("coins"), root.long("balance"),
                    root.int("flipped"), root.flag("finished"), root.str("reason"),
                    root.objects("cells").map { c -> VoltorbCell(c.flag("o"), c.int("m"), c.int("v"), c.flag("t")) },
                    root.getAsJsonArray("rows")?.map { it.asInt } ?: emptyList(),
                    root.getAsJsonArray("cols")?.map { it.asInt } ?: emptyList(),
                    root.flag("duel"), root.str("opponent"), root.str("stake"),
                    root.int("opponentProgress"), root.flag("event"))
            }
            "mg.exchange" -> {
                // This kind does not change the shared coins; the "coins" count here is kept only
                // inside ExchangeInfo.
                exchange = ExchangeInfo(root.str("money"), root.int("coins"),
                    root.str("coinItem"), root.str("caseItem"), root.int("price"),
                    root.long("buyPrice"), root.long("casePrice"), root.int("capacity"),
                    root.long("recoveryMs"),
                    root.objects("quotes").map { quoteOf(it) }, root.long("balance"),
                    root.int("budget"), root.long("buyQuote"), root.long("sellQuote"),
                    root.int("moonBank"), root.int("sellMinStack"), now)
            }
            "mg.exchange.quote" -> {
                // A message without a "quote" object sets exchangeQuote to null, removing any
                // earlier quote.
                exchangeQuote = root.getAsJsonObject("quote")?.let { quoteOf(it) }
            }
        }
    }

    /** Builds one exchange quote from its wire object. */
    private fun quoteOf(q: com.google.gson.JsonObject) = ExchangeQuote(
        q.int("amount"), q.str("totalText"), q.str("avg"), q.int("first"), q.int("last"))

    /** Shows a new toast; each one gets a fresh id. */
    fun toast(ok: Boolean, message: String) {
        // Pre-increment makes the first id 1. A repeated identical message still yields a new,
        // unequal PlusToast, so observers see each one as a change.
        toast = PlusToast(++counter, ok, message)
    }

    /**
     * Resets every screen record, the catalog, the toast and the page, and also clears
     * ExtrasClientState. coins and hubReceivedAt keep their values.
     */
    fun clear() {
        games = emptyList()
        mode = null; wordle = null; memory = null; voltorb = null; setup = null; pick = null; quiz = null; roulette = null; rocket = null; exchange = null; exchangeQuote = null
        ExtrasClientState.clear()
        catalog = emptyList(); toast = null; page = GamePage.Hub
    }

    /**
     * Used both for each "head" entry and for the optional "reveal" object of a pick round.
     */
    private fun pickHead(headJson: com.google.gson.JsonObject) =
        PickHead(headJson.str("id"), headJson.str("n"), headJson.str("t"),
            headJson.int("total"))

    /**
     * Gives "" for a missing key or an explicit JSON null. Otherwise Gson's asString applies, so a
     * number such as 5 comes back as "5".
     */
    private fun com.google.gson.JsonObject.str(key: String) =
        get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
    /**
     * Gives 0 when the key is missing or null. Gson parses numeric strings, so "7" reads as 7.
     */
    private fun com.google.gson.JsonObject.int(key: String) =
        get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    /**
     * Same defaulting as int, with 0L as the fallback, used for balances, cooldowns and
     * millisecond times.
     */
    private fun com.google.gson.JsonObject.long(key: String) =
        get(key)?.takeUnless { it.isJsonNull }?.asLong ?: 0L
    /**
     * A missing or null flag counts as false, so a payload may omit false values.
     */
    private fun com.google.gson.JsonObject.flag(key: String) =
        get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
    /**
     * Gives an empty list when the key is missing; each element is cast to an object, so a
     * non-object element makes Gson throw.
     */
    private fun com.google.gson.JsonObject.objects(key: String) =
        get(key)?.takeUnless { it.isJsonNull }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
}
