package net.valdator.hud.client.plus

// A single ticket entry as shown in the ticket list.
class StTicketRow(
    val id: Int,
    val player: String,
    val msg: String,
    val status: String,
    val mod: String,
    val created: Long,
    val closed: Long,
    val server: String,
    val rating: Int,
    val escalated: Boolean,
    val training: Boolean,
    val mine: Boolean,
)
