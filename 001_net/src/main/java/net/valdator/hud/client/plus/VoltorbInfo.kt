/*
 * Immutable snapshot of one board round. It keeps a flat VoltorbCell list beside separate rows and
 * cols integer lists, and holds Long coin totals plus duel and event fields.
 */
package net.valdator.hud.client.plus

class VoltorbInfo(
    val level: Int,
    val coins: Long,
    val balance: Long,
    val flipped: Int,
    val finished: Boolean,
    val reason: String,
    val cells: List<VoltorbCell>,
    val rows: List<Int>,
    val cols: List<Int>,
    val duel: Boolean,
    val opponent: String,
    val stake: String,
    val opponentProgress: Int,
    val event: Boolean,
)
