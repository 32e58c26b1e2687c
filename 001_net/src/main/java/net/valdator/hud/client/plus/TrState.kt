/*
 * Read-only snapshot combining flags, counters and nested records: a nullable TrTournament, a
 * nullable TrApp for me, and the full applications list. Because tournament and me may be null,
 * readers must handle their absence.
 */
package net.valdator.hud.client.plus

class TrState(
    val admin: Boolean,
    val networked: Boolean,
    val turiki: Boolean,
    val tournamentServer: String,
    val accessOpen: Boolean,
    val accessBy: String,
    val tournament: TrTournament?,
    val pending: Int,
    val approved: Int,
    val rejected: Int,
    val me: TrApp?,
    val canSubmit: Boolean,
    val canCancel: Boolean,
    val dispatchStatus: String,
    val dispatchMessage: String,
    val applications: List<TrApp>,
)
