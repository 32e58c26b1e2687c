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
}
