/*
 * Holds one event HUD frame, keeping its arrival time so the countdown can be recomputed later.
 */
package net.valdator.hud.client.plus

import kotlin.math.max

/** Event HUD state, with the countdown extrapolated from the frame's arrival time. */
class EventInfo(
    val phase: String,
    val left: Long,           // countdown at receivedAt
    val round: Int,           // current round
    val rounds: Int,          // total rounds
    val players: Int,
    val minPlayers: Int,
    val registered: Boolean,
    val games: List<String>,
    val top: List<EventTop>,
    val receivedAt: Long,
) {
    /**
     * Example: left 5000, receivedAt 1000, now 3000 gives 3000; now 7000 gives -1000, clamped to
     * 0.
     */
    fun leftNow(now: Long): Long = max(0L, left - (now - receivedAt))
}
