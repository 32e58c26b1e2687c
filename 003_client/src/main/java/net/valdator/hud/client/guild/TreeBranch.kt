/*
 * Immutable branch entry: id, title, display colour and icon name.
 */
package net.valdator.hud.client.guild

import androidx.compose.ui.graphics.Color

internal data class TreeBranch(val id: String, val title: String, val color: Color, val icon: String)
