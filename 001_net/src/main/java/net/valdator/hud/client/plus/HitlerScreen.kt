/*
 * Holds a small colour palette and a private clickable ballot card; the card draws on parchment
 * with a coloured border, and a click plays the primary UI sound before calling onClick.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.CompositionLocalProvider
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.PlayerHead
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.UiSounds

internal val HLib = Color(0xFF4E86E0)       // Liberal blue
internal val HFas = Color(0xFFD0414B)       // Fascist red
internal val HGold = Color(0xFFC9A24D)
internal val HGreen = Color(0xFF86B06E)
/**
 * Parchment fills every card and Ink colours every caption, so only the word and the border change
 * with the colour argument.
 */
private val Parchment = Color(0xFFE9DDBB)  // ballot-card face
private val Ink = Color(0xFF2A1D10)

/** A clickable ballot card: the word set bold, the caption small beneath. */
@Composable
private fun Ballot(word: String, caption: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    // Clip, background and border share one shape so their corners match, and the clip also bounds
    // the click ripple.
    val shape = RoundedCornerShape(6.dp)
    // The caller's modifier comes first, so the clickable area covers the border, while padding
    // after clickable only insets the text.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .height(92.dp)
            .clip(shape)
            .background(Parchment, shape)
            .border(4.dp, color, shape)
            .clickable { UiSounds.play(UiSounds.Kind.PRIMARY); onClick() }
            .padding(8.dp)
    ) {
        // The tight line heights make the text fit: 92dp minus 8dp padding on each side leaves
        // 76dp, and 34sp plus 12sp fits at default font scale.
        Text(word, color = color, fontSize = 30.sp, fontWeight = FontWeight.Bold,
            letterSpacing = 3.sp, lineHeight = 34.sp)
        Text(caption, color = Ink, fontSize = 10.sp, lineHeight = 12.sp)
    }
}

/** Sends a player's choice on the stage (execute, select) with the target's nick. */
fun sendChoice(choice: String, nick: String) {
    EventClient.send("hitler.choice") { addProperty("choice", choice); addProperty("target", nick) }
}

/** Picks the eligible player as the candidate. */
internal class StageCardSelectAction(private val p: JsonObject) : () -> Unit {
    override fun invoke() = sendChoice("--select-bartender-target", evNick(p))
}

/** Secret roles: the stage card of the current choice and the players; the host may remove players before the game. */
class HitlerScreen(startPage: String) : PlusScreenBase(1200f, 800f) {
    override fun onOpened() { EventClient.send("hitler.open") }
    override fun onClosed() {
        EventClient.send("hitler.close")
        EventClient.data.remove("hitler.state")
    }

    @Composable
    override fun content() = CompositionLocalProvider(LocalGameTheme provides GameThemes.hitler) {
        val state = EventClient.data["hitler.state"]
        Box(Modifier.fillMaxSize()) {
            GameBackdrop(GameThemes.hitler, 0f)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(Modifier.width(980.dp).height(644.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (state == null) EvEmpty("Загружаем игру…") else {
                        ThemedTitle(GameThemes.hitler, "ТАЙНЫЕ РОЛИ", "Либералы против фашистов: найдите тайного лидера", Modifier.fillMaxWidth())
                        val players = state.evRows("players")
                        val running = state.evFlag("running")
                        Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                            EvCard(StageTitle(state), Modifier.weight(1f).fillMaxHeight()) {
                                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                    if (state.evStr("power").isNotBlank()) items(players.filter { it.evFlag("alive") }, key = { it.evStr("id") }) { HitlerTargetRow(it, state) }
                                    else items(players, key = { it.evStr("id") }) { CandidateRow(it, state) }
                                }
                            }
                            Column(Modifier.width(380.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                                EvCard("Игроки", Modifier.fillMaxWidth().weight(1f)) {
                                    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                        items(players, key = { it.evStr("id") }) { HitlerControlRow(it, running, state.evFlag("control"), this@HitlerScreen, state) }
                                    }
                                }
                                if (state.evFlag("host")) HostExtras("hitler", state, Modifier.fillMaxWidth().height(168.dp), true)
                            }
                        }
                    }
                }
            }
            NpcDialogHost("hitler", state) { modalOpen = it }
            PlusToastHost(EventClient.toast)
        }
    }

    private fun StageTitle(state: JsonObject) = when (state.evStr("power")) {
        "EXECUTION" -> "Казнь"
        "INVESTIGATE" -> "Проверка"
        "" -> "Выбор кандидата"
        else -> state.evStr("power")
    }

    /** A player's row: head, name and whether they are still in the game. */
    @Composable
    fun PersonRow(state: JsonObject, p: JsonObject) {
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(LocalGameTheme.current.corner)).background(Color(0x33000000))
            .padding(horizontal = 10.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
            PlayerHead(p.evStr("name"), 24.dp)
            Spacer(Modifier.width(10.dp))
            Text(p.evStr("name"), Modifier.weight(1f), color = CubeStyle.text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            if (state.evFlag("running") && !p.evFlag("alive")) SPill("ВЫБЫЛ", HFas)
            if (p.evStr("id") == state.evStr("candidate")) SPill("КАНДИДАТ", HGold)
        }
    }
}
