package net.valdator.hud.client.cosmetics

/** The last answer the server gave to a [CosmeticShop.buy] request. */
data class PurchaseResult(
    val seq: Int,
    val ok: Boolean,
    val cosmeticId: String,
    val currency: CosmeticSource,
    val price: Int,
    /** The server's message. */
    val message: String,
)
