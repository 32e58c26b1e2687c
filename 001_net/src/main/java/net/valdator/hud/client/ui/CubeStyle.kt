/*
 * Holds the HUD palette as fixed Compose colors in one object, so screens use named roles instead
 * of raw hex values. Each value is a packed ARGB literal whose leading byte is opacity. Values
 * whose leading byte is below FF, such as the soft fills and scrims, blend with whatever is drawn
 * beneath them. Nothing here changes at runtime, and every screen reads the same instances.
 */
package net.valdator.hud.client.ui

import androidx.compose.ui.graphics.Color

/**
 * Cube design tokens shared by the HUD screens.
 */
object CubeStyle {
    /** Base application background. */
    val Background = Color(0x85070708)

    /** Neutral surfaces. */
    val Surface = Color(0xC0121315)

    /** Raised neutral interactives. */
    val Raised = Color(0xD018191B)

    /** Hover state of [Raised]. */
    val RaisedHover = Color(0xE026282C)

    /** Default low-contrast border. */
    val Border = Color(0xFF46494D)

    /** Primary accent. */
    val Accent = Color(0xFF3C7ED1)

    /** Translucent accent fill. */
    val AccentSoft = Color(0xCC285B96)

    /** Secondary accent. */
    val Purple = Color(0xFF6E5A98)

    /** Translucent purple fill. */
    val PurpleSoft = Color(0xCC2C263C)

    /** Destructive accent. */
    val Pink = Color(0xFFD54A4A)

    /** Translucent destructive-action fill. */
    val PinkSoft = Color(0xCC542B2B)

    /** Modal scrim. */
    val Scrim = Color(0xB3050608)

    /** Lighter modal scrim. */
    val ScrimSoft = Color(0x77000000)

    /** Soft body text. */
    val TextSoft = Color(0xFFD5D9E4)

    /** Deep background for wells. */
    val Pit = Color(0xFF11151C)

    /** Warm gold accent. */
    val Gold = Color(0xFFFFC34A)

    /** Hover border, one step brighter than [Border]. */
    val BorderHover = Color(0xFF8A8A8A)

    /** Border tinted with the accent. */
    val AccentBorder = Color(0xFF7FB0EC)

    /** Dark text for accent-filled controls. */
    val OnAccent = Color(0xFF101218)

    /** Disabled control face. */
    val Disabled = Color(0xFF4A4A4A)

    /**
     * Brand and BrandSoft form a solid and translucent pair, like Accent and AccentSoft.
     */
    val Brand = Color(0xFFB86CFF)
    val BrandSoft = Color(0xCC3A2A5C)
    val Text = Color(0xFFF3F3F3)
    val Muted = Color(0xFFC0C0C0)
    val Success = Color(0xFF51B85A)
    val Warning = Color(0xFFF0B83B)
    /**
     * Danger holds the same value as Pink, but they are separate properties, so editing one leaves
     * the other unchanged.
     */
    val Danger = Color(0xFFD54A4A)
}
