package net.valdator.hud.client.plus

/**
 * A species from the Wordle guess list: id, name, dex, gen, type1, type2,
 * height and weight.
 */
class WordleSpecies(
    val id: String, val name: String, val dex: Int, val gen: Int,
    val type1: String, val type2: String, val height: Double, val weight: Double
)
