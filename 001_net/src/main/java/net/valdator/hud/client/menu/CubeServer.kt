/*
 * Holds one server's title, subtitle, address and accent colour as read-only values.
 */
package net.valdator.hud.client.menu

import androidx.compose.ui.graphics.Color

data class CubeServer(val title: String, val subtitle: String, val address: String, val accent: Color)
