/*
 * Immutable record of one permission's id, numeric state and lock flags.
 */
package net.valdator.hud.client.plus

class FlanPerm(val id: String, val state: Int, val global: Boolean, val locked: Boolean, val lockedValue: Boolean)
