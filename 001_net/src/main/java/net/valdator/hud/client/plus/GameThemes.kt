/*
 * The themes of the hosted party games and the composition local a screen provides its theme
 * through; content that is given none reads the default theme.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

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
    val mafia = GameTheme(
        ThemeStyle.NOIR, Color(0xFF16121A), Color(0xFF0D0B0E), Color(0xFF060507), Color(0xE00D0B0E),
        Color(0xFF4A4036), MRed, MGold, Color(0xFFF1EADB), Color(0xFFA39C8E), 4.dp,
    )
    val bunker = GameTheme(
        ThemeStyle.BUNKER, Color(0xFF18211A), Color(0xFF101712), Color(0xFF080C09), Color(0xE0101712),
        Color(0xFF4F6455), Color(0xFFF2C200), Color(0xFF59E08A), Color(0xFFDDE8DF), Color(0xFF8FA394), 2.dp,
    )
    val alias = GameTheme(
        ThemeStyle.PARTY, Color(0xFF6A1F96), Color(0xFF55197A), Color(0xFF2B1260), Color(0xE03A1068),
        Color(0xFFFF7BD5), AGold, ARed, Color(0xFFFFFFFF), Color(0xFFD9C2F0), 18.dp,
    )
    val hitler = GameTheme(
        ThemeStyle.BOARD, Color(0xFF2E2015), Color(0xFF221810), Color(0xFF140E09), Color(0xE0221810),
        Color(0xFF6B5530), Color(0xFFC9A24D), Color(0xFFE2D3A8), Color(0xFFF3E9CF), Color(0xFFB5A584), 6.dp,
    )

    @get:JvmName("WhoAmI")
    val WhoAmI: GameTheme get() = whoAmI
}

/** The theme of the game screen the content is in. */
val LocalGameTheme: ProvidableCompositionLocal<GameTheme> = staticCompositionLocalOf { GameThemes.default }

@get:JvmName("localGameTheme")
val localGameTheme: ProvidableCompositionLocal<GameTheme> get() = LocalGameTheme

/** The game's backdrop: its three background colours from top to bottom over the whole screen. */
@Composable
fun GameBackdrop(theme: GameTheme, alpha: Float) {
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(theme.bgTop, theme.bgMid, theme.bgBottom)), alpha = 1f - alpha))
}

/** The screen title in the theme's accent, with its subtitle below. */
@Composable
fun ThemedTitle(theme: GameTheme, title: String, subtitle: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(title, color = theme.accent, fontSize = 18.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, lineHeight = 20.sp)
        Text(subtitle, color = theme.muted, fontSize = 10.sp, lineHeight = 12.sp)
    }
}

/** A card of the theme: its panel colour in its corner, edged with the accent or the theme border. */
fun themedPanel(modifier: Modifier, theme: GameTheme, accent: Color?): Modifier {
    val shape = RoundedCornerShape(theme.corner)
    return modifier.clip(shape).background(theme.panel, shape).border(1.dp, accent ?: theme.border, shape)
}

/** A themed card's title; a blank title draws nothing. */
@Composable
fun ThemedCardTitle(theme: GameTheme, title: String) {
    if (title.isNotBlank()) Text(title.uppercase(), color = theme.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, lineHeight = 14.sp)
}
