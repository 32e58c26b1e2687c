package net.valdator.hud.client.menu

import androidx.compose.ui.graphics.Color

/**
 * Colours of the title screen.
 */
object MenuColors {
    /** Behind everything while no news image is shown. */
    val panel = Color(0xFF0D0F15)
    val card = Color(0xCC14161E)
    val cardHover = Color(0xE01E2130)
    val border = Color(0x40FFFFFF)
    val text = Color(0xFFF3F3F3)
    val muted = Color(0xFFB5BAC5)
    /** The brand purple of the splash title. */
    val brand = Color(0xFFD15BFF)
    val ruby = Color(0xFFE0455A)
    val sapphire = Color(0xFF3C7ED1)
    val online = Color(0xFF51B85A)
    val offline = Color(0xFFD54A4A)
}
