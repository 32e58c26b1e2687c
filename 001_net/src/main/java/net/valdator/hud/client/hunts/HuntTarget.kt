/*
 * One indexed entry in a hunt list, with species traits, rarity, its rewards, and a completion
 * flag and timestamp.
 */
package net.valdator.hud.client.hunts

data class HuntTarget(
    val index: Int,
    val species: String,
    val preview: String,
    val form: String,
    val shiny: Boolean,
    val gender: String,
    val nature: String,
    val ivs: List<String>,
    val types: List<String>,
    val rarity: String,
    val rewards: List<HuntReward>,
    val completed: Boolean,
    val completedAt: Long,
)
