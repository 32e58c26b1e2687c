/*
 * Shows the spy game in a fixed 1200 by 800 screen. The screen sends "spy.open" and "spy.close" to
 * EventClient and reads the cached "spy.state" JSON on every composition. It draws a top bar, a
 * status strip and one scrollable tab, either the game tab or the host control tab. Tab changes go
 * through go, which restarts pageStartedAt. Escape closes the guess modal first.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeFonts
import net.minecraft.class_310

class SpyScreen(startPage: String) : PlusScreenBase(1200f, 800f) {
  /**
   * A startPage of "host" opens the control tab, and any other value opens the game tab.
   */
  private var tab by mutableStateOf(if (startPage == "host") "control" else "game")
  private var guessOpen by mutableStateOf(false)
  private var guessCard by mutableStateOf("")

  override fun onOpened() { EventClient.send("spy.open") }
  override fun onClosed() {
    EventClient.send("spy.close")
    // drop the cached spy state
    EventClient.data.remove("spy.state")
  }
  override fun onEscape(): Boolean {
    // If the guess modal is open, Escape clears the guess fields and modalOpen together and
    // returns true, which consumes the key. Otherwise it returns false.
    if (guessOpen) {
      guessOpen = false
      guessCard = ""
      modalOpen = false
      return true
    }
    return false
  }

  private fun go(next: String) {
    tab = next
    // Every tab switch sets pageStartedAt to the current time, so base timing counts from the
    // moment the new tab appears.
    pageStartedAt = System.currentTimeMillis()
  }

  @Composable override fun content() {
    CompositionLocalProvider(LocalGameTheme provides GameThemes.spy) { themedContent() }
  }

  @Composable private fun themedContent() {
    MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
      // State can be null until data arrives, so every child takes a JsonObject? and reads it
      // through evStr and evFlag.
      val state = EventClient.data["spy.state"]
      Column {
        TopBar(state)
        Spacer(Modifier.height(10.dp))
        StatusStrip(state)
        Spacer(Modifier.height(10.dp))
        // A weight with fill = false lets the scrolling tab area shrink to fit its content but
        // never grow past the remaining height.
        Column(
          Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
        ) {
          when (tab) {
            "game" -> GameTab(state)
            "control" -> ControlTab(state)
          }
        }
      }
    }
  }

  @Composable private fun TopBar(state: JsonObject?) {
    // The phase pill turns red during VOTING and is violet in every other phase.
    val voting = evStr(state, "phase") == "VOTING"
    Row(
      Modifier.fillMaxWidth().height(48.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      ThemedTitle(GameThemes.spy, "ШПИОН", "Найдите шпиона или узнайте карточку, пока вас не раскрыли", Modifier.weight(1f))
      SPill(evStr(state, "phaseLabel").uppercase(), if (voting) SRed else SViolet)
      PlusTab("Игра", "trophy", tab == "game", SGold, 0, 96, onClick = { go("game") })
      // The host tab button appears only when the state's "host" flag is set.
      if (evFlag(state, "host"))
        PlusTab("Ведущий", "settings-cog", tab == "control", SGreen, 0, 108, onClick = { go("control") })
      CubeButton("Закрыть", iconName = "close", onClick = {
        UiSounds.play(UiSounds.Kind.CLICK)
        class_310.method_1551().method_1507(null)
      })
    }
  }

}
