package net.valdator.hud.client.plus

/** Result of offering one Pokémon into the alpha chamber. */
class AlphaResult(
    val id: Int,
    val success: Boolean,
    val lost: Boolean,
    val species: String,
    val nick: String,
    val level: Int,
    val shiny: Boolean,
    val chance: Int,
    val catalyst: Boolean,
)
