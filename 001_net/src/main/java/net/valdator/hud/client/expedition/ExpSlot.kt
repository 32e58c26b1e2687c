/*
 * Holds one expedition slot's snapshot and estimates its live progress and countdown from elapsed
 * time since receivedAt, so values advance between updates. Both estimates use the same clock that
 * set receivedAt.
 */
package net.valdator.hud.client.expedition

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

data class ExpSlot(
    val index: Int,
    val state: String,
    val unlockLevel: Int,
    val legacy: Boolean,
    val species: String,
    val preview: String,
    val nickname: String,
    val rarity: String,
    val rarityLabel: String,
    val level: Int,
    val location: String,
    val locationName: String,
    val locationIcon: String,
    val hp: Int,
    val maxHp: Int,
    val lootCount: Int,
    val progress: Float,
    val remaining: Long,
    val rate: Float,
    val cooldown: Long,
    val cooldownTotal: Long,
    val receivedAt: Long
) {

    val active: Boolean
        get() = this.state == "IN_PROGRESS" || this.state == "ATTACKED"

    val settled: Boolean
        get() = this.state == "FINISHED" || this.state == "FAILED"

    /**
     * Adds rate per elapsed second, clamped to 0..1, only while active; e.g. progress 0.5, rate
     * 0.01, 10000 ms later gives 0.6.
     */
    fun progressNow(now: Long): Float =
        if (this.active)
            (this.progress + this.rate * ((now - this.receivedAt) / 1000f)).coerceIn(0f, 1f)
        else
            this.progress

    /**
     * Subtracts whole elapsed seconds, floored at zero; e.g. remaining 30 after 4500 ms gives 26.
     * Other states report 0.
     */
    fun remainingNow(now: Long): Long = when (this.state) {
        "IN_PROGRESS", "ATTACKED" -> (this.remaining - (now - this.receivedAt) / 1000).coerceAtLeast(0)
        "COOLDOWN" -> (this.cooldown - (now - this.receivedAt) / 1000).coerceAtLeast(0)
        else -> 0L
    }
}
