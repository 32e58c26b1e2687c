/*
 * Describes one memory board option: its pair count, cooldown and best value.
 */
package net.valdator.hud.client.plus

class MemorySize(val pairs: Int, val cooldown: Long, val best: Int)
