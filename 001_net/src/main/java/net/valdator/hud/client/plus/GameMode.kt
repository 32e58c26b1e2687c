/*
 * Snapshot of one game mode whose cooldown counts down locally from arrival.
 */
package net.valdator.hud.client.plus

import kotlin.math.max

class GameMode(
    val game: String,
    val name: String,
    val item: String,
    val maintenance: Boolean,
    val cooldown: Long,
    val guide: List<String>,
    val stats: List<GameStat>,
    /** Time the snapshot arrived, the anchor for [cooldownNow]. */
    val receivedAt: Long,
) {
    /** Cooldown left at [now], counted down from when this snapshot arrived; never below 0. */
    fun cooldownNow(now: Long): Long = max(0L, cooldown - (now - receivedAt))
}
