/*
 * Bundles the hunts and bingo boards with me's rank and points on each, plus a hunts-enabled flag.
 */
package net.valdator.hud.client.hunts

internal data class Leaders(
    val hunts: List<Rank>,
    val bingo: List<Rank>,
    val me: String,
    val huntsRank: Int,
    val huntsPoints: Int,
    val bingoRank: Int,
    val bingoPoints: Int,
    val huntsEnabled: Boolean,
)
