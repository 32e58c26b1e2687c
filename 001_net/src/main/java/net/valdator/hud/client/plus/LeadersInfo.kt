/*
 * Groups an index, filter strings and LeaderEntry rows into one value.
 */
package net.valdator.hud.client.plus

class LeadersInfo(val index: Int, val filters: List<String>, val entries: List<LeaderEntry>)
