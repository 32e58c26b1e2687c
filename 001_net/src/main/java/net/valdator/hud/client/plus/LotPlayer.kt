/*
 * One participant: amount kept as text, chance as a Double, plus me.
 */
package net.valdator.hud.client.plus

class LotPlayer(val id: String, val name: String, val amount: String, val chance: Double, val me: Boolean)
