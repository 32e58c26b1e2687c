/*
 * Holds the client's copy of a server-run cosmetics shop: prices, wallet balances and one buy at a
 * time. requestOpen and buy send messages, and accept applies the server's replies according to
 * their action name. buy raises pending, and only a purchase_result reply or clear lowers it, so
 * at most one request is in flight.
 */
package net.valdator.hud.client.cosmetics

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.valdator.hud.client.network.CosmeticsPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Client side of the cosmetics shop, driven by the server.
 *
 * Every price lives in [prices], sent by the server.
 *
 * [revision] is bumped on every change so the screen can pick it up.
 */
object CosmeticShop {
    /**
     * Keyed by item id and replaced whole by each shop message; ids the server left out resolve
     * through offer.
     */
    private var prices: Map<String, CosmeticOffer> = emptyMap()

    /**
     * Null means no balance is known yet, as opposed to a real zero.
     */
    @Volatile var kubits: Long? = null
        private set

    @Volatile var pokegems: Long? = null
        private set

    /** A buy request is in flight; [buy] ignores further requests until the result arrives. */
    @Volatile var pending: Boolean = false
        private set

    @Volatile var lastResult: PurchaseResult? = null
        private set

    @Volatile var revision: Int = 0
        private set
    /**
     * Numbers each PurchaseResult, so two replies with identical fields still compare unequal and
     * the newer one can be told apart.
     */
    private val sequence = AtomicInteger()

    /** Tells the server the shop was opened. */
    fun requestOpen() {
        if (ClientPlayNetworking.canSend(CosmeticsPayload.ID)) {
            ClientPlayNetworking.send(CosmeticsPayload("shop_open", "{}"))
        }
    }

    /** Sends a buy request for [cosmeticId] paid in [currency]. */
    fun buy(cosmeticId: String, currency: CosmeticSource) {
        // A call while pending or with the channel unavailable is dropped silently, changing no
        // state.
        if (pending || !ClientPlayNetworking.canSend(CosmeticsPayload.ID)) return
        val body = JsonObject()
        body.addProperty("cosmeticId", cosmeticId)
        body.addProperty("currency", currency.name)
        pending = true
        revision++
        ClientPlayNetworking.send(CosmeticsPayload("buy", body.toString()))
    }

    /**
     * An id missing from prices gets zero prices with status SOON, so its purchasable is false.
     */
    fun offer(item: CosmeticItem): CosmeticOffer =
        prices[item.id] ?: CosmeticOffer(0, 0, CosmeticSource.SOON, "")

    /**
     * Applies a pushed shop update. Returns false if [action] is not a shop message;
     * malformed payloads are ignored but still count as handled.
     */
    fun accept(action: String, json: String): Boolean {
        // A sync error that comes after the purchase answer is the newer of the two, so the answer gives way.
        if (action == "error") lastResult = null
        if (action != "shop" && action != "wallet" && action != "purchase_result") return false
        // Parse errors are swallowed; fields set before a failure, such as kubits ahead of a bad
        // pokegems, keep their new values.
        runCatching {
            val root = JsonParser.parseString(json).asJsonObject
            when (action) {
                "shop" -> prices = root.getAsJsonObject("items")?.entrySet()?.associate { entry ->
                    val item = entry.value.asJsonObject
                    // Example: {kubits: 0, pokegems: 0, status: battlepass} gives other BATTLEPASS
                    // after upper-casing; a missing or unknown status falls back to SOON.
                    entry.key to CosmeticOffer(
                        kubits = item.get("kubits")?.asInt ?: 0,
                        pokegems = item.get("pokegems")?.asInt ?: 0,
                        other = runCatching { CosmeticSource.valueOf(item.get("status").asString.uppercase()) }
                            .getOrDefault(CosmeticSource.SOON),
                        note = item.get("note")?.asString ?: "",
                    )
                } ?: emptyMap()

                "wallet" -> {
                    root.get("kubits")?.takeIf { !it.isJsonNull }?.let { kubits = it.asLong }
                    root.get("pokegems")?.takeIf { !it.isJsonNull }?.let { pokegems = it.asLong }
                }

                else -> {
                    // Cleared before the result is built, so a reply with malformed fields still
                    // lets buy run again.
                    pending = false
                    lastResult = PurchaseResult(
                        seq = sequence.incrementAndGet(),
                        ok = root.get("ok")?.asBoolean ?: false,
                        cosmeticId = root.get("cosmeticId")?.asString ?: "",
                        currency = runCatching { CosmeticSource.valueOf(root.get("currency").asString) }
                            .getOrDefault(CosmeticSource.KUBITS),
                        price = root.get("price")?.asInt ?: 0,
                        message = root.get("message")?.asString ?: "",
                    )
                }
            }
        }
        // Bumped even when parsing failed, so every handled message counts as a change.
        revision++
        return true
    }

    /** Drops all shop state. */
    fun clear() {
        prices = emptyMap()
        kubits = null
        pokegems = null
        pending = false
        lastResult = null
        revision++
    }

    fun format(value: Int): String = format(value.toLong())

    /** Groups digits with spaces: `1 250 000`. */
    fun format(value: Long): String = "%,d".format(Locale.ROOT, value).replace(',', ' ')
}
