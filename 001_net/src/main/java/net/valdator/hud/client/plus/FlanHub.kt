/*
 * Snapshot of claim-block counts, limits, player position and claim list for the hub; total
 * recomputes base plus extra on each read.
 */
package net.valdator.hud.client.plus

class FlanHub(
    val base: Int, val extra: Int, val used: Int, val remaining: Int,
    val max: Int, val min: Int, val maxClaims: Int,
    val claimItem: String, val inspectItem: String, val cooldown: Long,
    val x: Int, val z: Int, val dim: String,
    val here: FlanHere?, val claims: List<FlanSummary>,
) { val total get() = base + extra }
