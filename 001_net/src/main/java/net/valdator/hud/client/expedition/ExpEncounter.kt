/*
 * Immutable value holding one encounter's identity, rarity, location, state and remaining count.
 */
package net.valdator.hud.client.expedition

data class ExpEncounter(val id: String, val rarity: String, val rarityLabel: String, val location: String, val locationName: String, val state: String, val remaining: Long)
