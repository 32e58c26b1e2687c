package net.valdator.hud.client.plus

/** One line of a game's statistics on its mode page: a label and its value, both as the server wrote them. */
class GameStat(val label: String, val value: String)
