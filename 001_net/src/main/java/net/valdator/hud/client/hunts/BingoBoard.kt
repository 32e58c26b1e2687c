/*
 * Holds a received bingo board snapshot and derives its live countdown and per-cell line
 * completion from it.
 */
package net.valdator.hud.client.hunts

import kotlin.ranges.coerceAtLeast

/** A bingo board with its timer, completed lines, cells and rewards. */
data class BingoBoard(
    val enabled: Boolean,
    val rows: Int,
    val cols: Int,
    val remaining: Long,
    val duration: Long,
    val replacementsLeft: Int,
    val maxReplacements: Int,
    val fullClaimed: Boolean,
    val lines: Set<Int>, // completed lines: index < rows = that row, else rows + col
    val cells: List<HuntTarget>, // row-major: index / cols = row, index % cols = column
    val linePoints: Int,
    val fullPoints: Int,
    val horizontal: List<BingoReward>,
    val vertical: List<BingoReward>,
    val full: List<BingoReward>,
    val points: Int,
    val rank: Int,
    val receivedAt: Long,
) {
    /**
     * remaining counts seconds as of receivedAt; with remaining 90 and 30500 ms elapsed this gives
     * 60, floored at zero.
     */
    fun remainingNow(now: Long): Long = (remaining - (now - receivedAt) / 1000L).coerceAtLeast(0L)

    fun rowDone(row: Int) = row in lines

    fun columnDone(column: Int) = rows + column in lines

    fun inCompletedLine(index: Int): Boolean = rowDone(index / cols) || columnDone(index % cols)
}
