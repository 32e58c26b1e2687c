/*
 * A single player's name paired with their points and rank.
 */
package net.valdator.hud.client.hunts

data class HuntMe(val name: String, val points: Int, val rank: Int)
