/*
 * Colours and small pieces shared by the mini-games pages: the coin gold, the arcade accent, the
 * win and loss colours and each game's accent.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

internal val gameGold = Color(0xFFFFC83D)
internal val gameAccent = Color(0xFF8A7CFF)
internal val hintGreen = Color(0xFF5BD88A)
internal val hintRed = Color(0xFFFF5A64)
internal val gameInk = Color(0xFFF2F0EA)
internal val gameInkDim = Color(0xFF9C9AA6)
internal val gameImperial = Color(0xFFFFE08A)

/** The accent of a game by its id; an unknown id gets the arcade accent. */
internal fun gameColor(game: String): Color = when (game) {
    "wordle" -> Color(0xFF6BCB77)
    "memory" -> Color(0xFF4EA7FF)
    "voltorb" -> Color(0xFFFF8A3D)
    "quiz", "type_quiz" -> Color(0xFFFFC857)
    "roulette", "rocket" -> gameGold
    "guess_type", "type_match", "find_type" -> Color(0xFF59E0D0)
    "sequence_memory", "evolution_chain", "find_generation" -> Color(0xFFB07CFF)
    "find_shiny", "hidden_ability", "odd_pokemon" -> Color(0xFFFF7AB8)
    else -> gameAccent
}
