/*
 * Immutable description of one tournament, held by TrState.tournament, with schedule strings and
 * open, locked and revision flags.
 */
package net.valdator.hud.client.plus

class TrTournament(
    val id: String,
    val format: String,
    val day: String,
    val time: String,
    val open: Boolean,
    val key: String,
    val sync: String,
    val siteId: String,
    val locked: Boolean,
    val revision: Boolean,
)
