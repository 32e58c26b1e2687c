/*
 * One overview tile: its title, its value as text, an icon name and a color.
 */
package net.valdator.hud.client.guild

import androidx.compose.ui.graphics.Color

internal class OverviewTile(val title: String, val value: String, val icon: String, val color: Color)
