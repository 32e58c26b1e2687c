/*
 * Builds the casino betting controls: a cubic ease-out curve, roulette sector colours and labels,
 * and a stake picker. StakePicker keeps no stake of its own. Both its quick-step buttons and its
 * free text field report a chosen value through onChange, and the caller passes it back in as
 * stake. Typed text stays in local state and is cleared whenever a step button is pressed.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * Computes 1 − (1 − t)³, so motion starts fast and settles slowly; t = 0.5 gives 1 − 0.125 =
 * 0.875, and t in 0..1 maps onto 0..1.
 */
private fun easeOut(t: Float): Float { val x = 1f - t; return 1f - x * x * x }

private val rouletteRed = Color(0xFFFF5470)
private val rouletteBlack = Color(0xFF8C93A8)
private val rouletteGreen = Color(0xFF3DDC84)

/**
 * Values for the quick buttons; a button shows as active only when stake equals its value exactly.
 */
private val stakeSteps = listOf(1L, 10L, 50L, 100L, 500L, 1000L)

// Цвет сектора рулетки по коду (короткому или полному).
private fun colorOf(code: String): Color = when (code) {
    "R", "RED" -> rouletteRed
    "G", "GREEN" -> rouletteGreen
    else -> rouletteBlack
}

/**
 * Matches only the full codes, unlike colorOf; any other string gets the black label.
 */
private fun colorName(code: String): String = when (code) {
    "RED" -> "Красное"
    "GREEN" -> "Зелёное"
    else -> "Чёрное"
}

@Composable private fun StakePicker(stake: Long, min: Long, max: Long, balance: Long, accent: Color, enabled: Boolean, onChange: (Long) -> Unit) {
    // Holds the raw typed digits, kept across recompositions but never synced from stake, so it
    // can show a value other than the current stake.
    var text by remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Ставка", color = CubeStyle.muted, fontSize = CubeType.caption, modifier = Modifier.weight(1f))
            Text("Баланс: $balance", color = gameGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        // Быстрые кнопки шага.
        Row(Modifier.fillMaxWidth().height(32.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            // Pressing a step also empties the text field so it no longer shows an earlier typed
            // number.
            stakeSteps.forEach { s ->
                ExpCard(Modifier.weight(1f).fillMaxHeight(), active = stake == s, accent = accent, enabled = enabled, onClick = { onChange(s); text = "" }, rounding = 8.dp) {
                    Text("$s", color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Произвольный ввод в пределах диапазона.
        Row(Modifier.fillMaxWidth().height(50.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Non-digits are stripped, so a minus sign cannot be entered. An empty or too-long
            // string makes toLongOrNull return null and skips onChange. Otherwise the value is
            // clamped: with min 1 and max 500, typing 9999 reports 500 while the field still shows
            // 9999.
            OutlinedTextField(
                value = text,
                onValueChange = {
                    text = it.filter { c -> c.isDigit() }
                    val v = text.toLongOrNull()
                    if (v != null) onChange(v.coerceIn(min, max))
                },
                modifier = Modifier.weight(1f).fillMaxHeight(),
                enabled = enabled,
                textStyle = LocalTextStyle.current.copy(fontSize = 11.sp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = TextFieldDefaults.outlinedTextFieldColors(textColor = CubeStyle.text, disabledTextColor = CubeStyle.muted, cursorColor = accent, focusedBorderColor = accent, unfocusedBorderColor = CubeStyle.border, focusedLabelColor = accent, unfocusedLabelColor = CubeStyle.muted),
                label = { Text("$min–$max") },
            )
            // Shows the stake as passed in by the caller, which reflects any clamping.
            Pill("Выбрано: $stake", accent, icon = "money", filled = true)
        }
    }
}
