/*
 * Snapshots a memory game or duel as received, with receivedAt marking when it arrived.
 */
package net.valdator.hud.client.plus

class MemoryInfo(
    val coins: Long, val active: Boolean, val sizes: List<MemorySize>,
    val pairs: Int, val moves: Int, val found: Int, val completed: Boolean, val elapsed: Long,
    val cards: List<MemoryCard>, val duel: Boolean, val opponent: String, val stake: String,
    val result: String, val opponentFound: Int, val event: Boolean, val receivedAt: Long,
) {
    /**
     * Extrapolates the timer: elapsed 10000 received at 5000 with now 8000 gives 13000; a
     * completed game or an earlier now adds nothing.
     */
    fun elapsedNow(now: Long) = if (completed) elapsed else elapsed + maxOf(0L, now - receivedAt)
}
