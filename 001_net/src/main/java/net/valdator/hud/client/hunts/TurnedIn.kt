/*
 * Immutable record of one turn-in result: success flag, tier, species and rewards.
 */
package net.valdator.hud.client.hunts

data class TurnedIn(
    val id: Int,
    val ok: Boolean,
    val tier: String,
    val species: String,
    val rewards: List<HuntReward>,
)
