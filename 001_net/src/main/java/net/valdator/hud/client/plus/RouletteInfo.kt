/*
 * Holds one received roulette snapshot and extrapolates its countdown and spin progress from the
 * receive time, so a display can tick between updates.
 */
package net.valdator.hud.client.plus

class RouletteInfo(
    val phase: String,
    /** ms left until the phase ends, as of the moment the client received it */
    val left: Long,
    val spinMs: Long,
    /** spin time already elapsed when received; advances only while SPINNING */
    val spinElapsed: Long,
    val players: Int,
    val bank: Long,
    val balance: Long,
    val min: Long,
    val max: Long,
    val minPlayers: Int,
    val hash: String,
    val result: String,
    val strip: String,
    val seed: String,
    val colors: List<RouletteColorInfo>,
    val meColor: String,
    val meStake: Long,
    val mePayout: Long,
    val meWon: Boolean,
    /** time `left`/`spinElapsed` were received, to interpolate a ticking countdown */
    val receivedAt: Long,
) {
    /**
     * Clamps at zero: left 5000 received at 1000 gives 2000 at now 4000, and 0 from 6000 on.
     */
    fun leftNow(now: Long): Long = Math.max(0L, left - (now - receivedAt))
    /**
     * Only SPINNING advances; other phases keep the received value, and a clock behind receivedAt
     * adds nothing.
     */
    fun spinElapsedNow(now: Long): Long =
        if (phase == "SPINNING") spinElapsed + Math.max(0L, now - receivedAt) else spinElapsed
}
