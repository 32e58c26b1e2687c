package net.valdator.hud.client.plus

/** A game's setup: its id, display name, option groups and the time it was received. */
class GameSetup(val game: String, val name: String, val groups: List<SetupGroup>, val receivedAt: Long)
