/*
 * One player's row in a rocket round, with stake, cash-out flag, multiplier and payout.
 */
package net.valdator.hud.client.plus

class RocketPlayer(
  val name: String, val stake: Long, val cashed: Boolean,
  val multiplier: Double, val payout: Long,
)
