package net.valdator.hud.client.plus

/** One revealed guess row: per-column text with its comparison value. */
class WordleRow(
    val id: String, val name: String,
    val gen: String, val genValue: String,
    val type1: String, val type1Value: String,
    val type2: String, val type2Value: String,
    val height: String, val heightValue: String,
    val weight: String, val weightValue: String
)
