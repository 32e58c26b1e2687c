/*
 * One roulette strip slot, holding an id, name and chance.
 */
package net.valdator.hud.client.plus

class LotStripEntry(val id: String, val name: String, val chance: Double)
