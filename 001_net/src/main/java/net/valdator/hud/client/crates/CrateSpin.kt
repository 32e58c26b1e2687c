/*
 * Immutable record of one crate spin: case, reel, winners, stop index and timing.
 */
package net.valdator.hud.client.crates

data class CrateSpin(
    val id: String,
    val caseId: String,
    val reel: List<Int>,
    val winner: Int,
    val winners: List<Int>,
    val stopIndex: Int,
    val durationMs: Long,
    val startedAt: Long,
)
