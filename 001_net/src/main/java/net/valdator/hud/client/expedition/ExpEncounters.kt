/*
 * Pairs an encounter list with a capacity and a receivedAt value.
 */
package net.valdator.hud.client.expedition

data class ExpEncounters(val capacity: Int, val items: List<ExpEncounter>, val receivedAt: Long)
