/*
 * Aggregates player, slots, encounter totals, ready contracts and an optional ExpLast, null when
 * absent.
 */
package net.valdator.hud.client.expedition

data class ExpHome(val player: ExpPlayer, val slots: List<ExpSlot>, val encounters: Int, val encounterCapacity: Int, val contractsReady: Int, val last: ExpLast?)
