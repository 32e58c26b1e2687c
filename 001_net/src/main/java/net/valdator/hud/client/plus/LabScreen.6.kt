/*
 * Compose pieces for a lab screen: a test for the 1–3 slot keys, colour constants, and two
 * label-and-value rows. OddsRow shows a whole-number percentage and tints its row with the accent
 * colour when it is the current entry. RawChance shows a two-decimal percentage through
 * GradientText, or a muted dash when there is no positive chance.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

// True for the 1–3 keys on the main row or the numpad.
private fun isSlot(key: KeyEvent): Boolean =
    key.key == Key.One || key.key == Key.Two || key.key == Key.Three ||
        key.key == Key.NumPad1 || key.key == Key.NumPad2 || key.key == Key.NumPad3

private val InvalidRed = Color(0xFFE06A5A)

private val LabAccent = Color(0xFF58E0FF)

private val LabMenu = valdatorMenu(LabAccent)

private val RecipeResult = Color(0xFFE8B53C)

@Composable
private fun OddsRow(label: String, value: Int, current: Boolean) {
    // One shape serves both clip and background, so the highlight's rounded corners match the
    // clipped bounds.
    val rowShape = RoundedCornerShape(6.dp)
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(rowShape)
            .background(if (current) LabAccent.copy(alpha = 0.16f) else Color.Transparent, rowShape)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes all leftover width through weight(1f) and ellipsises, so the percentage
        // on the right is never pushed out.
        Text(
            label,
            color = if (current) CubeStyle.text else CubeStyle.muted,
            fontSize = CubeType.caption,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A value of 25 renders as "25%"; the current row shows it in the accent colour.
        Text("$value%", color = if (current) LabAccent else CubeStyle.text, fontSize = CubeType.caption, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@Composable
private fun RawChance(label: String, chance: Float, primary: Boolean) {
    // A chance of 3.14159 becomes "3.14%"; zero or negative gives a dash. The format uses the
    // default locale, so the decimal separator can be a comma.
    val text = if (chance <= 0f) "—" else "${"%.2f".format(chance)}%"
    Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
        Text(label, color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The dash text only comes from the chance <= 0f case, so this branch is the same test.
        if (text == "—") {
            Text(text, color = CubeStyle.muted, fontSize = 11.sp)
        } else {
            GradientText(text = text, primary = primary, fontSize = 11f)
        }
    }
}
