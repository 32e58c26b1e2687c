/*
 * Holds one visual theme: its style, three background colors, panel, border, accent, text and
 * muted colors, and a corner size.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

class GameTheme(val style: ThemeStyle, val bgTop: Color, val bgMid: Color, val bgBottom: Color, val panel: Color, val border: Color, val accent: Color, val accent2: Color, val text: Color, val muted: Color, val corner: Dp) {

}
