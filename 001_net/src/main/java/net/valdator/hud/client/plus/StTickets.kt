package net.valdator.hud.client.plus

// One page of tickets together with the active query and the queue counts.
class StTickets(
    val status: String,
    val mine: Boolean,
    val filter: String,
    val oldest: Boolean,
    val page: Int,
    val pages: Int,
    val total: Int,
    val countOpen: Int,
    val countTaken: Int,
    val items: List<StTicketRow>,
    val denied: Boolean,
)
