/*
 * Immutable record of one entry in TrState's applications or me, carrying status text, attempt
 * count and a TrMon party list.
 */
package net.valdator.hud.client.plus

class TrApp(
    val id: String,
    val name: String,
    val status: String,
    val attempt: Int,
    val time: String,
    val reason: String,
    val by: String,
    val party: List<TrMon>,
)
