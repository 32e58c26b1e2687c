/*
 * Helpers for the casino stake and roulette UI: a centered stake-step label, a manual stake input
 * handler, and a builder for the spin request body. Manual input keeps its raw text in one
 * MutableState and reports a numeric stake through a separate callback, so the field can show a
 * value other than the reported one.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

/** содержимое карточки шага ставки: число по центру */
@Composable
private fun BoxScope.StakeStepCardContent(step: Long) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = step.toString(), color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1
        )
    }
}

/** ручной ввод суммы: только цифры, не длиннее 9 знаков, значение зажимается в [min, max] */
private fun onStakeTextChange(textState: MutableState<String>, onChange: (Long) -> Unit, min: Long, max: Long, value: String) {
    // Filtering digits before take(9) caps the text at nine digits, which always fits in a Long;
    // for example, "12a345" becomes "12345".
    setStakeText(textState, value.filter { it.isDigit() }.take(9))
    // Empty text yields null and skips onChange; with min 10 and max 500, typing "7" reports 10
    // while the field still shows "7".
    stakeText(textState).toLongOrNull()?.let { onChange(it.coerceIn(min, max)) }
}

/** подсказка поля ручного ввода */
@Composable
private fun StakeCustomLabel(min: Long, max: Long) {
    Text(
        text = "Своя сумма ($min–$max)", fontSize = 9.sp
    )
}

private fun stakeText(textState: MutableState<String>): String = textState.value

private fun setStakeText(textState: MutableState<String>, s: String) {
    textState.value = s
}

/** выбор цвета рулетки */
private fun selectRouletteColor(entry: RouletteColorInfo, colorState: MutableState<String>) {
    setRouletteColor(colorState, entry.color)
}

private fun onRouletteStakeChange(stakeState: MutableState<Long>, stake: Long) {
    setRouletteStake(stakeState, stake)
}

/** тело запроса на спин: выбранный цвет и ставка */
private fun JsonObject.putRouletteBet(colorState: MutableState<String>, stakeState: MutableState<Long>) {
    addProperty("color", rouletteColor(colorState))
    addProperty("stake", rouletteStake(stakeState))
}
