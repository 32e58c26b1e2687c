package net.valdator.hud.client.plus

/** A monster that can be picked for the alpha chamber. */
class AlphaMon(
    val id: String,
    val species: String,
    val nick: String,
    val level: Int,
    val shiny: Boolean,
    val alpha: Boolean,
)
