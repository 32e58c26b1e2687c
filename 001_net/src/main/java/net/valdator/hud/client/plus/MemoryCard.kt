/*
 * Holds one memory-game card: an integer state plus its id and display name.
 */
package net.valdator.hud.client.plus

class MemoryCard(val state: Int, val id: String, val name: String)
