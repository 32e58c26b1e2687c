/*
 * Data holder for a finished lot: numeric id, winner fields, reward and you.
 */
package net.valdator.hud.client.plus

class LotFinish(val id: Int, val winner: String, val winnerId: String, val reward: String, val you: Boolean)
