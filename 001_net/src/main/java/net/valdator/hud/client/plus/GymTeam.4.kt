/*
 * Renders one label and value pair as a single top-aligned row of small text, with the label muted
 * and the value bold.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.ui.CubeStyle

@Composable
private fun Fact(label: String, value: String) {
    Row(verticalAlignment = Alignment.Top) {
        Text("$label: ", color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp, maxLines = 1)
        // A blank or whitespace-only value shows a dash instead, and a long value is cut to one
        // line with an ellipsis, so the row never wraps.
        Text(
            value.ifBlank { "—" }, color = CubeStyle.text, fontSize = 10.sp,
            fontWeight = FontWeight.Bold, lineHeight = 13.sp,
            overflow = TextOverflow.Ellipsis, maxLines = 1
        )
    }
}
