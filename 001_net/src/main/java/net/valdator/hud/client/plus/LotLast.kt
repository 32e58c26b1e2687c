/*
 * Summary of a past round, carrying its participants as LotPlayer entries.
 */
package net.valdator.hud.client.plus

class LotLast(
    val winner: String, val type: String, val reward: String, val rewardItem: String,
    val pot: String, val players: Int, val time: String, val participants: List<LotPlayer>,
)
