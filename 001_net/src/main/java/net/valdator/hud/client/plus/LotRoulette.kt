/*
 * Roulette snapshot whose elapsed value is paired with receivedAt so the client can advance it
 * locally.
 */
package net.valdator.hud.client.plus

class LotRoulette(
    val id: String, val reward: String, val rewardItem: String, val type: String,
    val winner: String, val winnerId: String, val elapsed: Long, val duration: Long,
    val stopFrame: Int, val frameMs: Int, val pot: String, val strip: List<LotStripEntry>, val receivedAt: Long,
) {
    /**
     * Example: elapsed 1000, receivedAt 5000, now 5300 gives 1300; the result is not capped at
     * duration.
     */
    fun elapsedNow(now: Long): Long = elapsed + (now - receivedAt)
}
