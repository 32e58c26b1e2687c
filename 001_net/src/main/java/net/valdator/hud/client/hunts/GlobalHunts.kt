/*
 * A snapshot of global hunt status and its targets, stamped on arrival so the countdown can be
 * recomputed locally.
 */
package net.valdator.hud.client.hunts

/**
 * remainingNow integer-divides elapsed time by 1000, so remaining 60 after 2500 elapsed gives 58.
 */
data class GlobalHunts(
    val enabled: Boolean,
    val locked: Boolean,
    val points: Int,
    val shared: Boolean,
    val state: String,
    val remaining: Long,
    val total: Long,
    val hunts: List<HuntTarget>,
    val receivedAt: Long,
) {
    /** Seconds remaining at [now], counted down from [receivedAt]. */
    fun remainingNow(now: Long): Long =
        (remaining - (now - receivedAt) / 1000L).coerceAtLeast(0L)
}
