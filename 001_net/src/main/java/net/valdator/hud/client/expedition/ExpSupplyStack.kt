/*
 * Immutable value pairing a supply item with its count and effect text.
 */
package net.valdator.hud.client.expedition

data class ExpSupplyStack(val item: String, val count: Int, val effect: String)
