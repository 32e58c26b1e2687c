/*
 * The font family the HUD screens draw their text in, loaded once from the mod's resources.
 */
package net.valdator.hud.client.ui

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font

/**
 * Cube font families.
 */
object CubeFonts {
    private const val MINECRAFT = "/assets/cubenethud/fonts/minecraft.ttf"

    /** The game-styled family; bold weights are synthesized from the regular face. */
    val minecraft: FontFamily by lazy {
        val bytes = CubeFonts::class.java.getResourceAsStream(MINECRAFT)?.use { it.readBytes() }
            ?: error("Missing font resource $MINECRAFT")
        FontFamily(Font("cubenethud-minecraft", bytes, FontWeight.Normal))
    }

    @get:JvmName("Minecraft")
    val Minecraft: FontFamily get() = minecraft
}
