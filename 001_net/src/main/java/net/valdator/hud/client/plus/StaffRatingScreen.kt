/*
 * Holds the gold accent colour and the captions shown for the staff star rating.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

internal val RateGold = Color(0xFFFFC34A)

/** Captions for the 0-5 star rating; index 0 is the unrated state. */
internal val Captions = listOf("", "Ужасно", "Плохо", "Нормально", "Хорошо", "Отлично")
