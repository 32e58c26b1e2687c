/*
 * Summary of one roulette color: its bank, player count, factor and the list of its bettors.
 */
package net.valdator.hud.client.plus

class RouletteColorInfo(
  val color: String, val bank: Long, val players: Int, val factor: Int,
  val list: List<RouletteBettor>,
)
