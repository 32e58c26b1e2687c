/*
 * Holds the HUD palette as Compose colors written as 0xAARRGGBB literals, some translucent, plus
 * lower-case getters that return the same values.
 */
package net.valdator.hud.client.ui

import androidx.compose.ui.graphics.Color

object CubeStyle {
    /**
     * Alpha 0x85 is 133 of 255, about 52% opacity; Surface's 0xC0 is about 75% and Raised's 0xD0
     * about 82%.
     */
    val Background = Color(0x85070708)
    val Surface = Color(0xC0121315)
    val Raised = Color(0xD018191B)
    val RaisedHover = Color(0xE026282C)
    val Border = Color(0xFF46494D)
    val Accent = Color(0xFF3C7ED1)
    val AccentSoft = Color(0xCC285B96)
    val Purple = Color(0xFF6E5A98)
    val PurpleSoft = Color(0xCC2C263C)
    val Pink = Color(0xFFB84646)
    val PinkSoft = Color(0xCC542B2B)
    val Text = Color(0xFFF3F3F3)
    val Muted = Color(0xFFC0C0C0)
    val Success = Color(0xFF51B85A)
    val Warning = Color(0xFFF0B83B)
    val Danger = Color(0xFFD54A4A)

    // The callers read the roles in camelCase too; each alias returns the role above.
    @get:JvmName("background") val background get() = Background
    /**
     * JvmName is needed because otherwise raised and Raised would both compile to getRaised, a JVM
     * signature clash; Surface, Pink and the Soft roles have no alias.
     */
    @get:JvmName("raised") val raised get() = Raised
    @get:JvmName("raisedHover") val raisedHover get() = RaisedHover
    @get:JvmName("border") val border get() = Border
    @get:JvmName("accent") val accent get() = Accent
    @get:JvmName("purple") val purple get() = Purple
    @get:JvmName("text") val text get() = Text
    @get:JvmName("muted") val muted get() = Muted
    @get:JvmName("success") val success get() = Success
    @get:JvmName("warning") val warning get() = Warning
    @get:JvmName("danger") val danger get() = Danger
}
