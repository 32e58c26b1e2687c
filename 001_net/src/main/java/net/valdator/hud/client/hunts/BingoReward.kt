package net.valdator.hud.client.hunts

/** A reward for completing a line or the full board. */
data class BingoReward(val kind: String, val amount: Long, val label: String)
