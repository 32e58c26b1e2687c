/*
 * Bundles a contract list with a reset countdown and a receipt timestamp.
 */
package net.valdator.hud.client.expedition

data class ExpContracts(val resetIn: Long, val items: List<ExpContract>, val receivedAt: Long)
