/*
 * Holds location, name, integer hours and a string-keyed map of integer supply amounts.
 */
package net.valdator.hud.client.expedition

data class ExpLast(val location: String, val name: String, val hours: Int, val supplies: Map<String, Int>)
