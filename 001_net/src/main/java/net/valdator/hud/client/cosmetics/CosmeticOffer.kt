/*
 * Prices one cosmetic in two currencies; any positive amount makes it purchasable, and otherwise
 * other says how the item is obtained.
 */
package net.valdator.hud.client.cosmetics

/** A server-side price for one item. */
data class CosmeticOffer(val kubits: Int, val pokegems: Int, val other: CosmeticSource, val note: String) {
    /** The currency the item is actually sold for — kubits first. */
    val source: CosmeticSource
        get() = when {
            kubits > 0 -> CosmeticSource.KUBITS
            pokegems > 0 -> CosmeticSource.POKEGEMS
            else -> other
        }

    val purchasable: Boolean get() = kubits > 0 || pokegems > 0

    /**
     * Any currency other than KUBITS reads the pokegems amount.
     */
    fun price(currency: CosmeticSource): Int = if (currency == CosmeticSource.KUBITS) kubits else pokegems
}
