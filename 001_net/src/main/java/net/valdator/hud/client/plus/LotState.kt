/*
 * Immutable lottery status snapshot built by accept from a "lottery" message; absent fields arrive
 * as empty strings, zeros or null.
 */
package net.valdator.hud.client.plus

class LotState(
    val enabled: Boolean,
    val me: String,
    val mode: String,
    val round: LotRound?,
    val pendingReward: String,
    val pendingOnline: Int,
    val last: LotLast?,
    val next: String,
    val claimEntries: Int,
    val claimMoney: String,
    val claimPokegem: Int,
    val claimItems: Int,
)
