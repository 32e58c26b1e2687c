/*
 * Small pieces several plus screens share: the waiting line of a game page, a stamp across a card
 * and a text field with a hint.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.localFrame
import net.valdator.hud.client.ui.CubeStyle

/** A turning arc over a muted line, centred in the page while the game's data is on its way. */
@Composable
fun GameWaiting(text: String) {
    val now = localFrame.current.value
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(Modifier.size(34.dp)) {
            val stroke = 4.dp.toPx()
            drawArc(CubeStyle.accent, (now % 1200L) * 0.3f, 270f, false, style = Stroke(stroke, cap = StrokeCap.Round))
        }
        Spacer(Modifier.height(12.dp))
        Text(text, color = CubeStyle.muted, fontSize = 12.sp)
    }
}

/** A tilted rubber stamp: the text in capitals inside a frame of the same colour. */
@Composable
fun Stamp(text: String, color: Color, modifier: Modifier = Modifier) {
    Text(
        text.uppercase(),
        modifier
            .rotate(-8f)
            .border(2.dp, color, RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.Black,
        letterSpacing = 1.5.sp,
    )
}

/**
 * A single text field on a dark well: the [hint] shows while it is empty, input past [maxLength]
 * characters is cut, [minHeight] (dp) makes it a taller, multi-line field.
 */
@Composable
fun FlanField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String = "",
    modifier: Modifier = Modifier,
    maxLength: Int = 256,
    minHeight: Int = 0,
) {
    val shape = RoundedCornerShape(8.dp)
    BasicTextField(
        value,
        { onValueChange(it.take(maxLength)) },
        modifier
            .fillMaxWidth()
            .heightIn(min = maxOf(minHeight, 34).dp)
            .background(CubeStyle.inputBg, shape)
            .border(1.dp, CubeStyle.inputBorder, shape),
        textStyle = TextStyle(color = CubeStyle.text, fontSize = 12.sp),
        singleLine = minHeight == 0,
        cursorBrush = SolidColor(CubeStyle.accent),
        decorationBox = { field ->
            Box(Modifier.padding(horizontal = 10.dp, vertical = 9.dp)) {
                if (value.isEmpty()) Text(hint, color = CubeStyle.muted, fontSize = 12.sp)
                field()
            }
        },
    )
}
