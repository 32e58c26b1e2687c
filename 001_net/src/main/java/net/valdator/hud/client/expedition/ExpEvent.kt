/*
 * Immutable event record: type, label and message strings plus an at value.
 */
package net.valdator.hud.client.expedition

data class ExpEvent(val type: String, val label: String, val message: String, val at: Long)
