/*
 * Left over from the lab screen's pieces (the rest of this piece now stands in LabScreen.kt): a
 * menu style and a two-decimal chance row drawn through GradientText. Nothing calls either, and
 * valdatorMenu and GradientText are declared nowhere, so this file stays out of the build.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

private val LabAccent = Color(0xFF58E0FF)

private val LabMenu = valdatorMenu(LabAccent)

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
