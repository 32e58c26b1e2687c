/*
 * Immutable description of one game: display strings, maintenance flag and cooldown.
 */
package net.valdator.hud.client.plus

class GameEntry(
    val id: String,
    val name: String,
    val item: String,
    val desc: String,
    val maintenance: Boolean,
    val cooldown: Long,
)
