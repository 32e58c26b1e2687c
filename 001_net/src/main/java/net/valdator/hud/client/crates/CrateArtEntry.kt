package net.valdator.hud.client.crates

import androidx.compose.ui.graphics.Color

/**
 * Відомий кейс: артворк (crates/<key>.png) + акцентний колір.
 */
class CrateArtEntry(val key: String, val accent: Color, vararg val aliases: String)
