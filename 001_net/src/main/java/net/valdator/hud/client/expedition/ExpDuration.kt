/*
 * Pairs an hour count with a cooldown; data-class equality compares both fields.
 */
package net.valdator.hud.client.expedition

data class ExpDuration(val hours: Int, val cooldown: Long)
