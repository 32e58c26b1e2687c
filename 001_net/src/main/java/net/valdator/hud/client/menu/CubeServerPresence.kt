/*
 * Holds a server's reachability, null by default with three possible states, and a player count
 * defaulting to zero.
 */
package net.valdator.hud.client.menu

internal data class CubeServerPresence(val reachable: Boolean? = null, val players: Int = 0)
