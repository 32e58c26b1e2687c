package net.valdator.hud.client.plus

/** Тикет, ожидающий оценки. */
class StRating(val id: Int, val moderator: String, val presets: List<String>)
