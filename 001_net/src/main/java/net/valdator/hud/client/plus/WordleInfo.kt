/*
 * Holds one Wordle game state: guess limit, revealed rows, outcome, reward, and duel and event
 * details.
 */
package net.valdator.hud.client.plus

class WordleInfo(
    val max: Int, val finished: Boolean, val rows: List<WordleRow>,
    val won: Boolean, val target: String, val targetName: String, val reward: Long,
    val duel: Boolean, val opponent: String, val stake: String,
    val event: Boolean, val waiting: Boolean
)
