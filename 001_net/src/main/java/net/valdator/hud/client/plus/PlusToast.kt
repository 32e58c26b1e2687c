package net.valdator.hud.client.plus

/** A Plus toast message with its id and [ok] flag. */
class PlusToast(val id: Int, val ok: Boolean, val message: String)
