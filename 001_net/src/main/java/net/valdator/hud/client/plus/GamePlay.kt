/*
 * Maps mini-game ids to display titles and renders the setup screen for the current game.
 * SetupPage reads the shared setup from GameClientState and shows one equally weighted panel per
 * option group. It keeps the picks in a map keyed by group id and sends them with an mg.start
 * request.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.LocalFrame

/**
 * Any id not listed falls back to the generic mini-games title instead of failing.
 */
fun pickName(game: String): String = when (game) {
    "guess_type" -> "УГАДАЙ ТИП"
    "sequence_memory" -> "ЗАПОМНИ ПОРЯДОК"
    "type_match" -> "ЭФФЕКТИВНОСТЬ ТИПОВ"
    "find_type" -> "НАЙДИ ПО ТИПУ"
    "find_shiny" -> "НАЙДИ ШАЙНИ"
    "hidden_ability" -> "СКРЫТАЯ СПОСОБНОСТЬ"
    "evolution_chain" -> "ЦЕПОЧКА ЭВОЛЮЦИИ"
    "find_generation" -> "НАЙДИ ПОКОЛЕНИЕ"
    "odd_pokemon" -> "ЛИШНИЙ ПОКЕМОН"
    else -> "МИНИ-ИГРЫ"
}

@Composable
fun SetupPage() {
    // While no setup is available, a waiting message is shown and the function returns early, so
    // nothing below runs with a null setup.
    val setup = GameClientState.setup ?: run { GameWaiting("Загружаем настройки…"); return }
    val accent = gameColor(setup.game)
    // Keyed on the game id, so switching games discards earlier picks and starts again from an
    // empty map.
    val chosen = remember(setup.game) { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    val tick = LocalFrame.current.value
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        for (group in setup.groups) {
            ExpPanel(Modifier.fillMaxWidth().weight(1f), accent.copy(alpha = 0.8f), padding = 14.dp) {
                setupGroupContent(group, chosen, tick, setup, accent, this)
            }
        }
        // The game can only start once every group has a chosen option
        val ready = setup.groups.all { chosen.value[it.id] != null }
        val caption = if (ready) "Начать игру" else "Выберите все параметры"
        // The callback holds the chosen state object rather than a snapshot, so setupRequest reads
        // the picks current at click time.
        val onStart = remember(setup, chosen) {
            {
                gameRequest("mg.start") { json -> setupRequest(setup, chosen, json) }
                Unit
            }
        }
        ExpButton(caption, Modifier.fillMaxWidth(), icon = "check", enabled = ready, height = 44.dp, accent = accent, onClick = onStart)
    }
}
