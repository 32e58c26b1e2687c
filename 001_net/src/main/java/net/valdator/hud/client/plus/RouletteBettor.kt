/*
 * One bettor in a roulette round, with stake, payout and win flag.
 */
package net.valdator.hud.client.plus

class RouletteBettor(val name: String, val stake: Long, val payout: Long, val won: Boolean)
