/*
 * Holds one player's expedition progress, slot unlocks, outcome counts and balance as immutable
 * values.
 */
package net.valdator.hud.client.expedition

data class ExpPlayer(
    val name: String, val level: Int, val xp: Int, val xpNext: Int,
    val unlockedSlots: Int, val nextSlotLevel: Int,
    val completed: Int, val failed: Int, val lootScore: Int,
    val balanceOk: Boolean, val balance: String,
)
