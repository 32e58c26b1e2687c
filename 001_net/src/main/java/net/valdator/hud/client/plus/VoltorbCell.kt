/*
 * Immutable state of a single board cell: open flag, mark, value and byPlayer flag.
 */
package net.valdator.hud.client.plus

class VoltorbCell(val open: Boolean, val mark: Int, val value: Int, val byPlayer: Boolean)
