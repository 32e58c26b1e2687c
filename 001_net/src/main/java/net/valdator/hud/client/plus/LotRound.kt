/*
 * Round snapshot in which left is the time remaining as of receivedAt, counted down on the client.
 */
package net.valdator.hud.client.plus

class LotRound(
    val id: String, val type: String, val title: String, val reward: String, val rewardItem: String,
    val pot: String, val potRaw: Double, val players: Int, val left: Long, val canDeposit: Boolean,
    val myDeposit: String, val myDepositRaw: Double, val myChance: Double,
    val participants: List<LotPlayer>, val receivedAt: Long,
) {
    /**
     * Clamped at zero, e.g. left 2000, receivedAt 1000, now 4000 gives max(0, -1000) = 0.
     */
    fun leftNow(now: Long): Long = maxOf(0L, left - (now - receivedAt))
}
