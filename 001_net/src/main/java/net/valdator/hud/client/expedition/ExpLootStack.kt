/*
 * Immutable item with one fixed count, plus its rarity and source.
 */
package net.valdator.hud.client.expedition

data class ExpLootStack(
    val item: String,
    val count: Int,
    val rarity: String,
    val rarityLabel: String,
    val source: String,
)
