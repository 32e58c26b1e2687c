/*
 * Holds one daily payload, where resetMs is a countdown relative to receivedAt: resetMs 60000
 * checked 30000 ms after receipt gives 30000.
 */
package net.valdator.hud.client.plus

import kotlin.math.max

class DailyInfo(
    val resetMs: Long,
    val resetHour: Int,
    val reward: String,
    val bpMin: Int,
    val bpMax: Int,
    val count: Int,
    val rewarded: Boolean,
    val quests: List<DailyQuestInfo>,
    val receivedAt: Long
) {
    // Remaining time until reset, minus the time passed since the data arrived.
    fun resetNow(now: Long) = max(0L, resetMs - (now - receivedAt))
}
