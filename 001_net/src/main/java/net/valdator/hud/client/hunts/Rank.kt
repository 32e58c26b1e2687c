package net.valdator.hud.client.hunts

/** A leaderboard entry. */
internal data class Rank(val name: String, val points: Int)
