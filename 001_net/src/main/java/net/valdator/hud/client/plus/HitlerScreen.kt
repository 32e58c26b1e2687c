/*
 * Holds a small colour palette and a private clickable ballot card; the card draws on parchment
 * with a coloured border, and a click plays the primary UI sound before calling onClick.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.UiSounds

private val HLib = Color(0xFF4E86E0)       // Liberal blue
private val HFas = Color(0xFFD0414B)       // Fascist red
private val HGold = Color(0xFFC9A24D)
private val HGreen = Color(0xFF86B06E)
/**
 * Parchment fills every card and Ink colours every caption, so only the word and the border change
 * with the colour argument.
 */
private val Parchment = Color(0xFFE9DDBB)  // ballot-card face
private val Ink = Color(0xFF2A1D10)

/** A clickable ballot card: the word set bold, the caption small beneath. */
@Composable
private fun Ballot(word: String, caption: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    // Clip, background and border share one shape so their corners match, and the clip also bounds
    // the click ripple.
    val shape = RoundedCornerShape(6.dp)
    // The caller's modifier comes first, so the clickable area covers the border, while padding
    // after clickable only insets the text.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .height(92.dp)
            .clip(shape)
            .background(Parchment, shape)
            .border(4.dp, color, shape)
            .clickable { UiSounds.play(UiSounds.Kind.PRIMARY); onClick() }
            .padding(8.dp)
    ) {
        // The tight line heights make the text fit: 92dp minus 8dp padding on each side leaves
        // 76dp, and 34sp plus 12sp fits at default font scale.
        Text(word, color = color, fontSize = 30.sp, fontWeight = FontWeight.Bold,
            letterSpacing = 3.sp, lineHeight = 34.sp)
        Text(caption, color = Ink, fontSize = 10.sp, lineHeight = 12.sp)
    }
}
