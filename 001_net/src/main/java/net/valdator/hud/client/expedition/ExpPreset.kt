/*
 * Immutable preset record with an id, whose supplies map string keys to integer values.
 */
package net.valdator.hud.client.expedition

data class ExpPreset(
    val id: String,
    val name: String,
    val description: String,
    val supplies: Map<String, Int>
)
