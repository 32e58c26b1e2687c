/*
 * File-private styling record: title, tag, color and icon name.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

private class GameLook(
    val title: String,
    val tag: String,
    val color: Color,
    val icon: String,
)
