/*
 * Describes one prize a crate can award, with its rarity, chance and amount.
 */
package net.valdator.hud.client.crates

data class CratePrize(
    val index: Int,
    val name: String,
    val item: String,
    val species: String,
    val amount: Int,
    val rarity: String,
    val chance: Double,
    val modelData: Int
)
