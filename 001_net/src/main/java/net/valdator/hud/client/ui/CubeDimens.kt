/*
 * Spacing, corner radii and control heights shared by the HUD screens, in dp.
 */
package net.valdator.hud.client.ui

import androidx.compose.ui.unit.dp

/**
 * Cube size tokens.
 */
object CubeDimens {
    val gap4 = 4.dp
    val gap6 = 6.dp
    val gap8 = 8.dp
    val gap12 = 12.dp
    val gap16 = 16.dp

    val radiusChip = 6.dp
    val radiusControl = 8.dp
    val radiusPanel = 12.dp

    /** Height of a standard button. */
    val controlMedium = 34.dp
}
