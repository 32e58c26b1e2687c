/*
 * Holds a rocket game snapshot taken at receivedAt. Time left and the current multiplier are
 * worked out locally from the client clock.
 */
package net.valdator.hud.client.plus

import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln

class RocketInfo(
  val phase: String, val left: Long,
  val elapsed: Long, val flightMs: Long, val maxMultiplier: Double,
  val multiplier: Double,
  val balance: Long, val min: Long, val max: Long,
  val hash: String, val crash: Double, val seed: String,
  val list: List<RocketPlayer>, val players: Int,
  val meStake: Long, val meCashed: Boolean, val meMultiplier: Double, val mePayout: Long,
  val receivedAt: Long,
) {
  /** Оставшееся время с поправкой на время, прошедшее с получения данных. */
  fun leftNow(now: Long) = maxOf(0L, left - (now - receivedAt))

  /** Во время полёта множитель считается локально по прошедшему времени, иначе — множитель краша или последний полученный. */
  fun multiplierNow(now: Long): Double {
    // Outside the flying phase, a positive crash value takes priority over the last multiplier
    // received.
    if (phase != "FLYING") return if (crash > 0.0) crash else multiplier
    val t = elapsed + maxOf(0L, now - receivedAt)
    // The value grows exponentially and reaches maxMultiplier at t = flightMs. For example, with
    // max 100, flightMs 10000 and t 5000, exp(ln 100 · 0.5) gives 10.0. coerceAtLeast prevents
    // division by zero.
    val raw = exp(ln(maxMultiplier) * t / flightMs.coerceAtLeast(1L))
    // The value is capped at maxMultiplier and then rounded down to two decimals, so 1.239 becomes
    // 1.23.
    return floor(minOf(maxMultiplier, raw) * 100.0) / 100.0
  }
}
