/*
 * Snapshot of one pick game's state: left counts from receivedAt, so leftNow subtracts the time
 * elapsed since then and floors the result at zero. For example, left 5000 received 2000 ms ago
 * gives 3000, and any negative left gives -1.
 */
package net.valdator.hud.client.plus

class PickInfo(
    val game: String,
    val title: String,
    val phase: String,
    val key: String,
    val left: Long,
    val round: Int,
    val rounds: Int,
    val found: Int,
    val need: Int,
    val cards: List<PickCard>,
    val heads: List<PickHead>,
    val answers: List<String>,
    val reveal: PickHead?,
    val finished: Boolean,
    val won: Boolean,
    val reward: Long,
    val timeMs: Long,
    val duel: Boolean,
    val waiting: Boolean,
    val opponent: String,
    val stake: String,
    val event: Boolean,
    val completed: Int,
    val receivedAt: Long,
) {
    /** Оставшееся время с учётом прошедшего с получения; -1, если таймера нет. */
    fun leftNow(now: Long): Long =
        if (left < 0) -1L
        else maxOf(0L, left - (now - receivedAt))
}
