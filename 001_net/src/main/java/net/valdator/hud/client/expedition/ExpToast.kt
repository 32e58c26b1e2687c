/*
 * Immutable toast record holding a numeric id, a success flag and message text.
 */
package net.valdator.hud.client.expedition

data class ExpToast(val id: Int, val ok: Boolean, val message: String)
