/*
 * Immutable pair of an id and a label, compared by value as a data class.
 */
package net.valdator.hud.client.expedition

data class ExpType(val id: String, val label: String)
