/*
 * Holds a toast's id, success flag and message text as value data.
 */
package net.valdator.hud.client.hunts

internal data class HuntsToast(val id: Int, val ok: Boolean, val message: String)
