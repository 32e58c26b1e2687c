/*
 * Supplies two private composable building blocks for a gym leader screen based on PlusScreenBase:
 * a titled card and a one-line description editor. Card puts caller content in ExpPanel under a
 * bold one-line title. DescField is a controlled text field: the caller holds the text, and edits
 * reach it only through onChange.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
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
import net.valdator.hud.client.ui.CubeStyle

/**
 * Holds no state of its own; both helpers get their data and callbacks from the caller.
 */
class GymLeaderScreen : PlusScreenBase() {

    // ===== Общий каркас карточки =====

    @Composable
    private fun Card(
        title: String,
        modifier: Modifier = Modifier,
        accent: Color? = null,
        content: @Composable ColumnScope.() -> Unit,
    ) {
        // The modifier and optional accent go to ExpPanel unchanged, while the inner padding and 6
        // dp spacing apply to the title and the content alike.
        ExpPanel(modifier, accent) {
            Column(
                Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    title,
                    color = CubeStyle.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp,
                    maxLines = 1
                )
                // Caller content runs in the Column's scope, so it stacks below the title with the
                // same spacing.
                content()
            }
        }
    }

    // ===== Редактор описания =====

    @Composable
    private fun DescField(
        value: String,
        onChange: (String) -> Unit,
        modifier: Modifier,
    ) {
        // Newlines become spaces before the text is cut, so pasting 300 characters that contain
        // two line breaks gives the first 240 characters with spaces where the breaks were.
        BasicTextField(
            value = value,
            // single line, at most 240 characters
            onValueChange = { onChange(it.replace('\n', ' ').take(240)) },
            textStyle = TextStyle(color = CubeStyle.text, fontSize = 11.sp, lineHeight = 14.sp),
            cursorBrush = SolidColor(CubeStyle.accent),
            modifier = modifier
                .clip(RoundedCornerShape(8.dp))
                .background(CubeStyle.inputBg, RoundedCornerShape(8.dp))
                .border(1.dp, CubeStyle.inputBorder, RoundedCornerShape(8.dp))
        ) { field ->
            Box(Modifier.fillMaxSize().padding(10.dp), contentAlignment = Alignment.TopStart) {
                // The hint is drawn only while value is empty and comes before field(), so the
                // cursor sits on top of it in the Box.
                if (value.isEmpty()) {
                    Text(
                        "Расскажите игрокам о гиме: стиль, правила, пожелания",
                        color = CubeStyle.muted,
                        fontSize = 11.sp,
                        maxLines = 2
                    )
                }
                field()
            }
        }
    }

}
