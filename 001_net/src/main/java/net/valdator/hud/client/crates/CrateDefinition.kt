/*
 * Holds one crate's identity, key item, owned count and prize list.
 */
package net.valdator.hud.client.crates

data class CrateDefinition(
    val id: String,
    val name: String,
    val keyItem: String,
    val keyModelData: Int,
    val prizeCount: Int,
    val owned: Int,
    val prizes: List<CratePrize>
)
