package net.valdator.hud.client.plus

/** Личная статистика модератора. */
class StStat(val taken: Int, val rejected: Int, val closed: Int, val rating: Double,
                     val points: Int, val accept: Int, val oral: Int, val strict: Int)
