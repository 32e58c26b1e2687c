/*
 * The themes of the hosted party games and the composition local a screen provides its theme
 * through; content that is given none reads the default theme.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The named game themes. */
object GameThemes {
    val default = GameTheme(
        ThemeStyle.DEFAULT, Color(0xFF151821), Color(0xFF10131A), Color(0xFF0B0D12), Color(0xE0161A22),
        Color(0xFF3A3F4A), Color(0xFF5AA9FF), Color(0xFFFFC857), Color(0xFFF3F3F3), Color(0xFFA9AFBA), 12.dp,
    )
    val spy = GameTheme(
        ThemeStyle.SPY, Color(0xFF1A0E14), Color(0xFF12090E), Color(0xFF0A0508), Color(0xE01C1016),
        Color(0xFF5A2A36), SRed, SViolet, Color(0xFFF3EDEE), Color(0xFFB59AA2), 6.dp,
    )
    val whoAmI = GameTheme(
        ThemeStyle.POKE, Color(0xFF1E1A0A), Color(0xFF15120A), Color(0xFF0C0A06), Color(0xE01E1B10),
        Color(0xFF5C5020), Color(0xFFFFD84A), Color(0xFF4EA7FF), Color(0xFFF7F3E6), Color(0xFFB8AF90), 14.dp,
    )

    @get:JvmName("WhoAmI")
    val WhoAmI: GameTheme get() = whoAmI
}

/** The theme of the game screen the content is in. */
val LocalGameTheme: ProvidableCompositionLocal<GameTheme> = staticCompositionLocalOf { GameThemes.default }

@get:JvmName("localGameTheme")
val localGameTheme: ProvidableCompositionLocal<GameTheme> get() = LocalGameTheme
