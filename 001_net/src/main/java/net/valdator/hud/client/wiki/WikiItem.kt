/*
 * Read-only wiki item record whose data class equality and hashing cover all four fields.
 */
package net.valdator.hud.client.wiki

internal data class WikiItem(
    val id: String,
    val name: String,
    val category: String,
    val english: String
)
