/*
 * Immutable entry for a possible item: rarity, source, chance and a min-to-max count.
 */
package net.valdator.hud.client.expedition

data class ExpLootInfo(
    val item: String,
    val rarity: String,
    val rarityLabel: String,
    val source: String,
    val chance: Double,
    val min: Int,
    val max: Int,
)
