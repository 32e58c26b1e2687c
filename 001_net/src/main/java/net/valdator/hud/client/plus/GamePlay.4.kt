/*
 * Draws a card for one game setup option and fills a Gson request body from the player's chosen
 * settings. The card draws into its parent BoxScope, so the caller sizes it. The request builder
 * reads the chosen map by the keys "difficulty" and "category" and writes them onto the given
 * JsonObject.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeStyle

/** Карточка одного варианта настройки: подсветка при выборе, название, описание и оставшаяся перезарядка. */
@Composable
private fun BoxScope.SetupOptionCard(on: Boolean, accent: Color, option: SetupOption, left: Long) {
    // The tint is drawn before the column, so it sits under the text. It appears only while the
    // option is selected.
    if (on) Box(Modifier.fillMaxSize().background(accent.copy(alpha = 0.16f)))
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(option.name, color = if (on) accent else CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 2)
        Spacer(Modifier.height(6.dp))
        Text(option.desc, color = CubeStyle.muted, fontSize = 9.sp, textAlign = TextAlign.Center, maxLines = 4, overflow = TextOverflow.Ellipsis)
        // The cooldown pill shows only when left is positive, so zero or a negative value hides
        // it.
        if (left > 0) { Spacer(Modifier.height(8.dp)); Pill("Перезарядка ${fmtClock(left)}", CubeStyle.warning, icon = "clock") }
    }
}

/** Заполнить тело запроса игры: игра, выбранная сложность (по умолчанию 1) и категория. */
private fun JsonObject.fillGameRequest(setup: GameSetup, chosen: MutableState<Map<String, String>>) {
    addProperty("game", setup.game)
    // Difficulty is sent as a number. A non-numeric value such as "hard" becomes 1. If the key is
    // absent, no difficulty property is added.
    chosen.value["difficulty"]?.let { addProperty("difficulty", it.toIntOrNull() ?: 1) }
    // Category is copied as a string and is left out when it was never chosen.
    chosen.value["category"]?.let { addProperty("category", it) }
}
