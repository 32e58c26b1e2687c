/*
 * Bundles the expeditions and loot ExpRank lists with one Int each, plus me.
 */
package net.valdator.hud.client.expedition

data class ExpRankings(
    val expeditions: List<ExpRank>,
    val loot: List<ExpRank>,
    val myExpeditionsRank: Int,
    val myLootRank: Int,
    val me: String
)
