/*
 * Provides small private Compose building blocks for an exchange panel: a label-and-value row, a
 * clickable offer card built on ExpCard, and a numeric amount input. Each takes its state and
 * callbacks from the caller and holds none of its own.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.ui.CubeStyle

@Composable
private fun ExchangeLine(
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Giving the label weight(1f) lets it take all the width the value leaves, so the value
        // keeps its natural size at the right edge.
        Text(label, color = CubeStyle.muted, fontSize = 10.sp, modifier = Modifier.weight(1f))
        Text(value, color = CubeStyle.text, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@Composable
private fun ExchangeOffer(
    title: String,
    price: String,
    enabled: Boolean,
    accent: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // enabled and onClick pass straight through to ExpCard; this composable adds no click handling
    // of its own.
    ExpCard(
        modifier = modifier,
        accent = accent,
        enabled = enabled,
        padding = 10.dp,
        onClick = onClick,
    ) {
        Text(
            title,
            color = CubeStyle.text,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(7.dp))
        // The price is drawn in the accent colour and may use two lines, while the title is cut to
        // one.
        Text(price, color = accent, fontSize = 10.sp, maxLines = 2)
    }
}

@Composable
private fun AmountField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    modifier: Modifier,
    accent: Color,
) {
    // The field shows whatever value the caller passes and reports each edit through onChange, so
    // the caller must store the new text for typing to appear. The Number keyboard type is only a
    // hint, so callers must still parse the text.
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it) },
        modifier = modifier.fillMaxHeight(),
        singleLine = true,
        textStyle = LocalTextStyle.current.copy(fontSize = 11.sp),
        label = { Text(label) },
        colors = TextFieldDefaults.outlinedTextFieldColors(
            cursorColor = accent,
            focusedBorderColor = accent,
            unfocusedBorderColor = CubeStyle.border,
            focusedLabelColor = accent,
            unfocusedLabelColor = CubeStyle.muted,
            textColor = CubeStyle.text,
        ),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}
