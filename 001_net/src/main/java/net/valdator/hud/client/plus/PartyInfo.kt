/*
 * Holds one received party payload.
 */
package net.valdator.hud.client.plus

import kotlin.math.max

class PartyInfo(
    val mode: String,
    val target: String,
    val price: String,
    val priceRaw: Double,
    val balance: String,
    val balanceRaw: Double,
    val cooldown: Long,
    val multi: Boolean,
    val party: List<PartyMon>,
    val receivedAt: Long
) {
    /**
     * The time since receipt is subtracted and the result floored at zero: cooldown 5000 with 2000
     * elapsed gives 3000, and with 6000 elapsed gives 0.
     */
    fun cooldownNow(now: Long) = max(0L, cooldown - (now - receivedAt))
}
