/*
 * Defines the mini-game accent colours and picks a dialog look from a game name.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

private val MgGuess = Color(0xFF59E0D0)
private val MgTrivia = Color(0xFFFFC34A)
internal val MgBlue = Color(0xFF7FB0EC)
internal val MgRed = Color(0xFFFF5964)
internal val MgMint = Color(0xFF59E0A0)

/**
 * Only the exact name "trivia" gets the trivia look; any other string, including an empty one,
 * falls back to the guessing look.
 */
internal fun look(game: String): GameLook = if (game == "trivia") GameLook(
    "ВИКТОРИНА", "Вопросы про покемонов и мир Cobblemon",
    MgTrivia, "list-box", null
) else GameLook(
    "УГАДАЙ ПОКЕМОНА", "Запомни силуэт и назови имя",
    MgGuess, "trophy", null
)
