package net.valdator.hud.client.hunts

import kotlin.ranges.coerceAtLeast

/** Тир соло-охоты. */
data class SoloTier(
    val id: String,
    val name: String,
    val points: Int,
    val timeLimit: Int,
    val cooldown: Int,
    val state: String,
    val remaining: Long,
    val total: Long,
    val hunt: HuntTarget?,
    val receivedAt: Long,
) {
    /** Остаток в секундах с поправкой на время, прошедшее с [receivedAt] (мс). */
    fun remainingNow(now: Long): Long =
        (remaining - (now - receivedAt) / 1000L).coerceAtLeast(0)
}
