/*
 * Plain holder for one card's id, name, integer state and shiny flag.
 */
package net.valdator.hud.client.plus

class PickCard(
    val id: String,
    val name: String,
    val state: Int,
    val shiny: Boolean,
)
