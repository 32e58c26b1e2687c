/*
 * Holds one party member as parsed by PartyClientState.accept.
 */
package net.valdator.hud.client.plus

class PartyMon(
    val id: String,
    val name: String,
    val preview: String,
    val level: Int,
    val shiny: Boolean,
    val types: List<String>,
    val locked: Boolean,
    val done: Boolean
)
