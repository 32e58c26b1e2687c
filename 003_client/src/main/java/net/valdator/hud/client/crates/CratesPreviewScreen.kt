/*
 * Supplies helpers for a crate preview: eased reel progress, plus case-insensitive rarity-to-color
 * and rarity-to-label lookups where unmatched rarities fall back to a default.
 */
package net.valdator.hud.client.crates

import androidx.compose.ui.graphics.Color

private const val REEL_INTRO_MS = 900L

/** Smoothstep `t*t*t*(t*(t*6-15)+10)` over the input clamped to `[0, 1]`. */
private fun smoothReelProgress(value: Float): Float {
    val eased = value.coerceIn(0f, 1f)
    // Example: an input of 0.5 gives 0.125 * 4 = 0.5.
    return eased * eased * eased * (eased * (eased * 6f - 15f) + 10f)
}

/**
 * Uppercasing lets "epic" match EPIC; each color is ARGB with full alpha.
 */
private fun rarityColor(rarity: String): Color = when (rarity.uppercase()) {
    "MYTHIC" -> Color(0xFFFFC85A)
    "EPIC" -> Color(0xFFB384FF)
    "RARE" -> Color(0xFF71B6FF)
    "LEGENDARY" -> Color(0xFFFF777B)
    else -> Color(0xFF88BBAA)
}

private fun rarityLabel(rarity: String): String = when (rarity.uppercase()) {
    "MYTHIC" -> "МИФИЧЕСКАЯ"
    "EPIC" -> "ЭПИЧЕСКАЯ"
    "RARE" -> "РЕДКАЯ"
    "LEGENDARY" -> "ЛЕГЕНДАРНАЯ"
    else -> "ОБЫЧНАЯ"
}
