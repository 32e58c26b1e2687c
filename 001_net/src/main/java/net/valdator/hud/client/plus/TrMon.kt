/*
 * Plain value holder for a named entry with a level and preview string, used in TrApp.party.
 */
package net.valdator.hud.client.plus

class TrMon(
    val name: String,
    val level: Int,
    val preview: String,
)
