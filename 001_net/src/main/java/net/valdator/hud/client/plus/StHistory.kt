package net.valdator.hud.client.plus

/** Запись журнала тикета. */
class StHistory(val time: Long, val author: String, val text: String)
