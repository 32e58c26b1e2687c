/*
 * Fixed dark-theme colour palette for guild UI: card and button backgrounds, button hover, border,
 * main and muted text, active highlight.
 */
package net.valdator.hud.client.guild

import androidx.compose.ui.graphics.Color

internal object GuildStyle {
    val Card: Color = Color(0xFF1A1A1D)
    val CardSoft: Color = Color(0xFF202024)
    val Button: Color = Color(0xFF252529)
    val ButtonHover: Color = Color(0xFF303035)
    val Border: Color = Color(0xFF45454B)
    val Text: Color = Color(0xFFF0F4FA)
    val Muted: Color = Color(0xFF9EACBF)
    val Active: Color = Color(0xFF3B6394)
}
