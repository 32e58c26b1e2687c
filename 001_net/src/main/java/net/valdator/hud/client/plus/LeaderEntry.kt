/*
 * Plain data holder for one leaderboard row, including the me flag.
 */
package net.valdator.hud.client.plus

class LeaderEntry(val name: String, val value: Long, val sub: String, val me: Boolean)
