/*
 * The pause menu's pages: Home (the buttons, the quests shortcut and the replay controls), Ratings
 * (the server's rankings), SettingsV2 (the client settings) and RandomTeleport. PauseMenuScreen
 * switches between them; each page but Home gets a back callback.
 */
package net.valdator.hud.client.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import net.minecraft.class_310
import net.valdator.hud.client.BuildEdition
import net.valdator.hud.client.compat.FlashbackIntegration
import net.valdator.hud.client.tournament.TournamentClientState
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubePanel
import net.valdator.hud.client.ui.CubeSectionHeader
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeSwitch
import net.valdator.hud.client.ui.CubeSettings
import net.valdator.hud.client.ui.CubeType
import net.valdator.hud.client.ui.cubeTextFieldColors

/**
 * Where a page reports a Pokemon preview slot: key, species (blank removes the slot), its rectangle
 * in the scene and the reference size of the model scale. PauseMenuScreen provides it and draws the
 * models over the page.
 */
internal val LocalRankingPokemon = staticCompositionLocalOf<(String, String, Rect, Int) -> Unit> { { _, _, _, _ -> } }

/** The ranking categories the server sends on cubenethud:rankings, with their tab labels. */
private val rankingCategories = listOf("pokedex" to "Покедекс", "playtime" to "Время в игре")

/** The tab that shows the tournament leaderboard of the tournament snapshot. */
private const val TOURNAMENT = "tournament"

/**
 * The first page of the menu. Return to game closes the screen directly. Ratings, settings, random
 * teleport, wardrobe and the server list only call the callbacks PauseMenuScreen passes in. The
 * page keeps one piece of local state, the quests warning, and nests the replay panel.
 */
@Composable
internal fun Home(
    onRatings: () -> Unit,
    onSettings: () -> Unit,
    onRandomTp: () -> Unit,
    onWardrobe: () -> Unit,
    onServerList: () -> Unit,
    onCancelRecording: () -> Unit,
) {
    // This starts false and changes only when Квесты is pressed. Because it is remembered, it
    // lasts across recompositions but starts over whenever Home is composed again.
    var questsMissing by remember { mutableStateOf(false) }
    Column(Modifier.width(400.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Меню", color = CubeStyle.text, fontSize = CubeType.display, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        CubeButton("Вернуться в игру", icon = "chevron", selected = true, modifier = Modifier.fillMaxWidth()) {
            // Setting the screen to null closes the menu and hands control back to the game, the
            // same call sendCommand makes after sending.
            class_310.method_1551().method_1507(null)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CubeButton("Рейтинг", icon = "trophy", modifier = Modifier.weight(1f), onClick = onRatings)
            CubeButton("Настройки", icon = "settings", modifier = Modifier.weight(1f), onClick = onSettings)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CubeButton("Случайный телепорт", icon = "map", modifier = Modifier.weight(1f), onClick = onRandomTp)
            CubeButton("Гардероб", icon = "sparkles", modifier = Modifier.weight(1f), onClick = onWardrobe)
        }
        // QuestShortcut opens the quest book only with FTB Quests present; otherwise say so here.
        CubeButton("Квесты", icon = "help", modifier = Modifier.fillMaxWidth()) {
            // The warning comes from the negation of open(), so a later press that succeeds also
            // hides a warning left by an earlier press that failed.
            questsMissing = !QuestShortcut.open()
        }
        if (questsMissing) {
            Text("Квесты недоступны: мод FTB Quests не установлен", color = CubeStyle.warning, fontSize = CubeType.caption)
        }
        ReplayControls(onCancelRecording)
        Spacer(Modifier.height(4.dp))
        CubeButton("Список серверов", icon = "x", danger = true, modifier = Modifier.fillMaxWidth(), onClick = onServerList)
    }
}

/**
 * Flashback's recording buttons for its current state; cancelling goes through the menu's
 * confirmation dialog. Without Flashback only a note shows.
 */
@Composable
private fun ReplayControls(onCancelRecording: () -> Unit) {
    // This is read from Flashback once, on first composition, and after that only by act. A change
    // made outside these buttons shows only when the panel is composed anew.
    var state by remember { mutableStateOf(FlashbackIntegration.recordingState()) }
    // The other mod keeps the state, so it is read back after each action.
    val act = { action: () -> Boolean ->
        action()
        state = FlashbackIntegration.recordingState()
    }
    CubePanel(Modifier.fillMaxWidth(), padding = 10.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Запись повтора", color = CubeStyle.muted, fontSize = CubeType.caption, fontWeight = FontWeight.Bold)
            // Each state shows its own controls. Only IDLE and RECORDING/PAUSED offer buttons.
            when (state) {
                FlashbackIntegration.RecordingState.UNAVAILABLE ->
                    Text("Недоступно: мод Flashback не установлен", color = CubeStyle.muted, fontSize = CubeType.caption)
                FlashbackIntegration.RecordingState.REPLAY ->
                    Text("Идёт просмотр повтора", color = CubeStyle.text, fontSize = CubeType.caption)
                FlashbackIntegration.RecordingState.IDLE -> Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The Boolean that act's action returns is ignored, and the state read
                    // afterwards decides what shows. If startRecording does nothing, the state
                    // stays IDLE and the start button remains.
                    CubeButton("Начать запись", icon = "zap", modifier = Modifier.weight(1f)) { act(FlashbackIntegration::startRecording) }
                    CubeButton("Повторы", icon = "calendar", modifier = Modifier.weight(1f)) {
                        // This does not go through act, because it changes no recording state.
                        // Nothing happens while that client field is null.
                        class_310.method_1551().field_1755?.let(FlashbackIntegration::openReplays)
                    }
                }
                FlashbackIntegration.RecordingState.RECORDING, FlashbackIntegration.RecordingState.PAUSED -> {
                    // RECORDING and PAUSED share one branch. Paused switches the status colour to
                    // warning and swaps the pause button for resume.
                    val paused = state == FlashbackIntegration.RecordingState.PAUSED
                    Text(if (paused) "Запись на паузе" else "Идёт запись", color = if (paused) CubeStyle.warning else CubeStyle.danger, fontSize = CubeType.caption)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (paused) {
                            CubeButton("Продолжить", modifier = Modifier.weight(1f)) { act(FlashbackIntegration::resumeRecording) }
                        } else {
                            CubeButton("Пауза", modifier = Modifier.weight(1f)) { act(FlashbackIntegration::pauseRecording) }
                        }
                        CubeButton("Сохранить", modifier = Modifier.weight(1f)) { act(FlashbackIntegration::finishRecording) }
                        // Cancel goes to the callback, not act, so this panel does not read the
                        // state back after it.
                        CubeButton("Отменить", danger = true, modifier = Modifier.weight(1f), onClick = onCancelRecording)
                    }
                }
            }
        }
    }
}

/**
 * A ranking page with one tab per category. It polls the client-side stores and lays out the first
 * three as podium cards and the rest as numbered rows.
 */
@Composable
internal fun Ratings(onBack: () -> Unit) {
    // The tournament tab is added only when community features are enabled. The two ranking
    // categories are always present, so tabs.first() always has an entry and the page opens on
    // "pokedex".
    val tabs = if (BuildEdition.communityFeaturesEnabled()) rankingCategories + (TOURNAMENT to "Турнир") else rankingCategories
    var category by remember { mutableStateOf(tabs.first().first) }
    // The rankings are plain state that each packet replaces, so the page reads them again twice a
    // second while it is open.
    var version by remember { mutableStateOf(0) }
    // The loop belongs to the effect's coroutine, so it stops when the page leaves composition.
    LaunchedEffect(Unit) {
        while (true) {
            delay(500L)
            version++
        }
    }
    // The list is keyed on version and category, so it is rebuilt on each poll tick or tab change
    // and not on other recompositions. Entries that are not JSON objects are dropped.
    val entries = remember(version, category) {
        (if (category == TOURNAMENT) TournamentClientState.leaderboard() else RankingClientState.entries(category))
            .filter { it.isJsonObject }
            // A tournament row carries its score as "points"; the cards read "value". A copy takes it,
            // so the tournament state's own rows stay as the server sent them.
            .map { row -> if (category == TOURNAMENT) row.asJsonObject.deepCopy().apply { add("value", get("points")) } else row.asJsonObject }
    }
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        CubeSectionHeader("Рейтинг", "Лучшие игроки сервера", onBack = onBack)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for ((id, label) in tabs) {
                CubeButton(label, selected = id == category) { category = id }
            }
        }
        Spacer(Modifier.height(12.dp))
        if (entries.isEmpty()) {
            // The shared empty-state content from PauseMenuScreenSingletons shows in place of both
            // the podium and the rows.
            PauseMenuScreenSingletons.emptyStateLambda()
        } else {
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The first three stand on a podium with their Pokemon; the rest follow as rows.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The key joins category and index, for example "playtime:0". Switching tabs
                    // changes every card's key, which disposes the old cards and blanks their
                    // model slots.
                    entries.take(3).forEachIndexed { index, entry ->
                        PodiumCard("$category:$index", index + 1, entry, Modifier.weight(1f))
                    }
                    // Spacers fill the places with no entry. With one entry, 3 - 1 = 2 spacers, so
                    // the lone card keeps a third of the width. With five entries the count is
                    // capped at 3, giving none.
                    repeat(3 - entries.size.coerceAtMost(3)) { Spacer(Modifier.weight(1f)) }
                }
                // Row numbers continue the podium: index 0 after drop(3) is place 4.
                entries.drop(3).forEachIndexed { index, entry -> RankingRow(index + 4, entry) }
            }
        }
    }
}

/** One ranking entry: {"name": player, "value": score text, "pokemon": species shown beside it}. */
private fun JsonObject.text(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

/**
 * A podium card. Its empty 130dp box is the area where PauseMenuScreen draws the reported Pokemon
 * model, and below it are the place, the name and the score.
 */
@Composable
private fun PodiumCard(key: String, place: Int, entry: JsonObject, modifier: Modifier) {
    val species = entry.text("pokemon")
    val report = LocalRankingPokemon.current
    // A blank species removes the slot, so a card that leaves the page also leaves no model behind.
    DisposableEffect(key, species) { onDispose { report(key, "", Rect.Zero, 0) } }
    // Only first place gets the gold accent; the other cards pass null.
    CubePanel(modifier.height(210.dp), accent = if (place == 1) CubeStyle.gold else null, padding = 10.dp) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier.fillMaxWidth().height(130.dp).onGloballyPositioned {
                    // An entry with no "pokemon" reports nothing, leaving an empty box above its
                    // name.
                    if (species.isNotBlank()) report(key, species, it.boundsInRoot(), 48)
                }
            )
            Text("#$place ${entry.text("name")}", color = CubeStyle.text, fontSize = CubeType.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(entry.text("value"), color = if (place == 1) CubeStyle.gold else CubeStyle.muted, fontSize = CubeType.title, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * One compact ranking line. The place takes a fixed 44dp, the name takes the rest with an
 * ellipsis, and the score text sits at the end as sent.
 */
@Composable
private fun RankingRow(place: Int, entry: JsonObject) {
    CubePanel(Modifier.fillMaxWidth().height(44.dp), padding = 6.dp) {
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            Text("#$place", color = CubeStyle.muted, fontSize = CubeType.title, fontWeight = FontWeight.Bold, modifier = Modifier.width(44.dp))
            Text(entry.text("name"), color = CubeStyle.text, fontSize = CubeType.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            Text(entry.text("value"), color = CubeStyle.text, fontSize = CubeType.title, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 8.dp))
        }
    }
}

/**
 * Each switch has a local copy seeded once from CubeSettings. A toggle updates the copy for the
 * display and writes the new value to CubeSettings at once.
 */
@Composable
internal fun SettingsV2(onBack: () -> Unit) {
    var cosmetics by remember { mutableStateOf(CubeSettings.areCosmeticsEnabled()) }
    var hints by remember { mutableStateOf(CubeSettings.areControlHintsVisible()) }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        CubeSectionHeader("Настройки", "Сохраняются сразу", onBack = onBack)
        SettingRow("Косметика", "Шапки, плащи и эффекты игроков", cosmetics) {
            cosmetics = it
            CubeSettings.setCosmeticsEnabled(it)
        }
        SettingRow("Подсказки управления", "Список клавиш справа на экране (Ctrl + Z)", hints) {
            hints = it
            CubeSettings.setControlHintsVisible(it)
        }
    }
}

/**
 * The row holds no state. It shows checked and hands the new value to onChange, and the caller
 * keeps and stores it.
 */
@Composable
private fun SettingRow(title: String, hint: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    CubePanel(Modifier.fillMaxWidth(), padding = 12.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = CubeStyle.text, fontSize = CubeType.title, fontWeight = FontWeight.Bold)
                Text(hint, color = CubeStyle.muted, fontSize = CubeType.caption)
            }
            CubeSwitch(checked, if (checked) "Вкл" else "Выкл", onCheckedChange = onChange)
        }
    }
}

@Composable
internal fun RandomTeleport(onBack: () -> Unit) {
    var homeName by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        CubeSectionHeader("Случайный телепорт", "Перенесёт вас в случайное место мира", onBack = onBack)
        CubePanel(Modifier.fillMaxWidth(), accent = CubeStyle.accent, padding = 14.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Сервер подберёт безопасную точку вдали от чужих приватов.", color = CubeStyle.text, fontSize = CubeType.body)
                // Sends "rtp" at once, with no confirmation, and closes the menu.
                CubeButton("Телепортироваться", icon = "map", modifier = Modifier.fillMaxWidth()) { sendCommand("rtp") }
            }
        }
        CubePanel(Modifier.fillMaxWidth(), padding = 14.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Понравилось место? Сохраните его как дом.", color = CubeStyle.text, fontSize = CubeType.body)
                OutlinedTextField(
                    homeName,
                    { homeName = it.filterNot(Char::isWhitespace).take(32) },
                    Modifier.fillMaxWidth(),
                    singleLine = true,
                    placeholder = PauseMenuScreenSingletons.homeNameLambda,
                    colors = cubeTextFieldColors(),
                )
                // The button is disabled while the name is empty, so a bare "sethome " is never
                // sent.
                CubeButton("Установить дом", icon = "home", enabled = homeName.isNotEmpty(), modifier = Modifier.fillMaxWidth()) {
                    sendCommand("sethome $homeName")
                }
            }
        }
    }
}

/** Sends a chat command to the server and closes the menu. */
private fun sendCommand(command: String) {
    val client = class_310.method_1551()
    // When the client has no connection handler the command is silently skipped, but the menu
    // below still closes.
    client.method_1562()?.method_45730(command)
    client.method_1507(null)
}
