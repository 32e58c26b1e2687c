/*
 * File-private Compose colours written as fully opaque 0xAARRGGBB literals.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

private val WGold = Color(0xFFFFD84A)
private val WGreen = Color(0xFF7CE0A3)
private val WRed = Color(0xFFEF3B4D)
private val WBlue = Color(0xFF4EA7FF)
/**
 * This is the same value as WGold, so both render identically.
 */
private val WYellow = Color(0xFFFFD84A)
