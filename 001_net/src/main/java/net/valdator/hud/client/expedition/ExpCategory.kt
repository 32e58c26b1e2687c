/*
 * Immutable expedition category that pairs an id with a display name and an icon string.
 */
package net.valdator.hud.client.expedition

data class ExpCategory(
    val id: String,
    val name: String,
    val icon: String,
)
