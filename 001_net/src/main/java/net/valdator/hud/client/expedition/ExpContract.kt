/*
 * Immutable record of one contract: kind, place, item, progress toward a goal, rewards and
 * completion flags.
 */
package net.valdator.hud.client.expedition

data class ExpContract(
    val index: Int,
    val type: String,
    val typeLabel: String,
    val location: String,
    val locationName: String,
    val item: String,
    val progress: Int,
    val goal: Int,
    val rewardXp: Int,
    val rewardMoney: String,
    val completed: Boolean,
    val claimed: Boolean
)
