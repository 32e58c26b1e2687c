package net.valdator.hud.client.plus

/** Полный тикет. */
class StTicket(val id: Int, val row: StTicketRow?, val missing: Boolean,
                       val canTake: Boolean, val canReject: Boolean, val canReply: Boolean, val canTeleport: Boolean,
                       val canRedirect: Boolean, val canClose: Boolean, val playerOnline: Boolean,
                       val history: List<StHistory>)
