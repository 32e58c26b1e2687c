/*
 * Holds one name with its level and value; data class equality compares all three.
 */
package net.valdator.hud.client.expedition

data class ExpRank(
    val name: String,
    val level: Int,
    val value: Int
)
