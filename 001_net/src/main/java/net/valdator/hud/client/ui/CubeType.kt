/*
 * Defines the HUD font sizes in sp, so they follow the user's font scale.
 */
package net.valdator.hud.client.ui

import androidx.compose.ui.unit.sp

/**
 * Cube type-scale roles.
 */
object CubeType {
    val Caption = 9.sp
    val Body = 10.sp
    val Label = 10.sp
    val Title = 13.sp
    val Heading = 17.sp
    val Display = 24.sp

    // The callers read the roles in camelCase too.
    @get:JvmName("caption") val caption get() = Caption
    @get:JvmName("body") val body get() = Body
    @get:JvmName("label") val label get() = Label
    @get:JvmName("title") val title get() = Title
    @get:JvmName("heading") val heading get() = Heading
    @get:JvmName("display") val display get() = Display
}
