package net.valdator.hud.client.plus

import kotlin.math.max

/** The Alpha Lab data from the last `alpha` push. `cooldownLeft` is the server's countdown in ms at `receivedAt`. */
class AlphaInfo(
    val enabled: Boolean,
    val baseChance: Int,
    val catalystChance: Int,
    /** Display name of the catalyst. */
    val catalystName: String,
    /** Item id of the catalyst. */
    val catalystItem: String,
    val haveCatalyst: Int,
    val cooldownMinutes: Int,
    val cooldownLeft: Long,
    val party: List<AlphaMon>,
    val receivedAt: Long,
) {
    /** Remaining ignite cooldown in ms, counted down locally from the server-provided value. */
    fun cooldownNow(now: Long) = max(0L, cooldownLeft - (now - receivedAt))
}
