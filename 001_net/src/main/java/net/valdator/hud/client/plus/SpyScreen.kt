/*
 * Holds the Spy screen colors and the eighteen lowercase type names used by the guessing game.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

/**
 * Each color is an opaque 0xAARRGGBB value with alpha FF.
 */
internal val SGold = Color(0xFFFFC857)
internal val SGreen = Color(0xFF5FE3A1)
internal val SRed = Color(0xFFFF5964)
internal val SBlue = Color(0xFF5AA9FF)
internal val SViolet = Color(0xFF2FD4E5)

/** Типы для «Угадай покемона». */
internal val GuessTypes = listOf("normal", "fire", "water", "electric", "grass", "ice",
    "fighting", "poison", "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy")
