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

    // The callers read the roles in camelCase too; each alias returns the role above.
    @get:JvmName("background") val background get() = Background
    @get:JvmName("raised") val raised get() = Raised
    @get:JvmName("raisedHover") val raisedHover get() = RaisedHover
    @get:JvmName("border") val border get() = Border
    @get:JvmName("accent") val accent get() = Accent
    @get:JvmName("purple") val purple get() = Purple
    @get:JvmName("scrim") val scrim get() = Scrim
    @get:JvmName("textSoft") val textSoft get() = TextSoft
    @get:JvmName("pit") val pit get() = Pit
    @get:JvmName("gold") val gold get() = Gold
    @get:JvmName("borderHover") val borderHover get() = BorderHover
    @get:JvmName("accentBorder") val accentBorder get() = AccentBorder
    @get:JvmName("onAccent") val onAccent get() = OnAccent
    @get:JvmName("disabled") val disabled get() = Disabled
    @get:JvmName("text") val text get() = Text
    @get:JvmName("muted") val muted get() = Muted
    @get:JvmName("success") val success get() = Success
    @get:JvmName("warning") val warning get() = Warning
    @get:JvmName("danger") val danger get() = Danger

    /** Further roles the screens name: surfaces, fields and extra tones. */
    val textDim = Color(0xFF9EA3AD)
    val text2 = TextSoft
    val muted2 = Color(0xFF8E939C)
    val dim = Color(0xFF6B6F78)
    val mute = Color(0xFF7C8494)
    val light = Color(0xFFE6E9F0)
    val bg = Color(0xF00B0C0F)
    val bgCard = Color(0xE016181C)
    val panel = Color(0xE0141619)
    val panelStroke = Color(0xFF33363B)
    val card = Color(0xE01B1D21)
    val itemBg = Color(0xFF2A2D33)
    val field = Color(0xFF0F1115)
    val inputBg = Color(0xFF0F1115)
    val inputBorder = Color(0xFF3A3E45)
    val amber = Color(0xFFF5A524)
    val warn = Warning
    val ok = Success
    val info = Accent
    val cyan = Color(0xFF38C6D9)
    val paid = Gold

    /** The colour of a role as it is drawn. */
    fun color(role: Color): Color = role
}
