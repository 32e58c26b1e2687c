/*
 * Styling record of a mini-game dialog: title, tag, color, icon name and optional art.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

internal class GameLook(
    val title: String,
    val tag: String,
    val color: Color,
    val icon: String,
    val art: String?,
)
