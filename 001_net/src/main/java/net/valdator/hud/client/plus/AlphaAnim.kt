package net.valdator.hud.client.plus

/** One in-flight alpha flash animation. */
class AlphaAnim(val ticks: Int, val chance: Int, val pokemon: String, val startedAt: Long)
