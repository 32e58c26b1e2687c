/*
 * Supplies the building blocks for a screen built on PlusScreenBase: a titled panel, a stat tile
 * and a description editor. Each takes a caller-supplied Modifier, so the screen decides size and
 * placement. The editor holds no state of its own: the caller keeps the text and must pass every
 * change back in as the new value.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeFonts
import net.valdator.hud.client.ui.CubeStyle

class GymLeaderScreen : PlusScreenBase() {
    @Composable
    private fun Card(title: String, modifier: Modifier = Modifier, accent: Color? = null,
                     content: @Composable ColumnScope.() -> Unit) {
        // The accent is forwarded to ExpPanel unchanged; null is the default when the caller gives
        // none.
        ExpPanel(modifier, accent, padding = 14.dp) {
            Column {
                Text(title, color = CubeStyle.muted, fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = CubeFonts.minecraft,
                    modifier = Modifier.padding(bottom = 8.dp))
                // Content runs inside the Column after the title, so it stacks below it and can
                // use ColumnScope modifiers.
                content()
            }
        }
    }

    /** A small stat tile: the value in bold above its label. */
    @Composable
    private fun Fact(label: String, value: String, color: Color, modifier: Modifier) {
        // The caller's modifier is applied first, so its size and weight set the outer bounds.
        // Clipping comes before the background so the fill is rounded, and padding comes after it
        // so the padded area is tinted too.
        Column(
            modifier
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0x55000000))
                .padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // maxLines = 1 on both texts keeps every tile two lines tall; long text is cut rather
            // than wrapped.
            Text(value, color = color, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(label, color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
        }
    }

    /** Framed minecraft-font description editor. */
    @Composable
    private fun DescField(value: String, onChange: (String) -> Unit, modifier: Modifier) {
        val shape = RoundedCornerShape(8.dp)
        BasicTextField(
            value = value,
            onValueChange = { onChange(it) },
            textStyle = TextStyle(
                color = CubeStyle.text, fontSize = 12.sp, fontFamily = CubeFonts.minecraft,
                lineHeight = 15.sp,
            ),
            cursorBrush = SolidColor(GymGold),
            modifier = modifier
                .background(CubeStyle.pit, shape)
                .border(1.dp, CubeStyle.border, shape),
            decorationBox = { field -> field() },
        )
    }
}
