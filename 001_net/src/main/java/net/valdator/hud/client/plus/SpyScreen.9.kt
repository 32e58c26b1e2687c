/*
 * Draws the spy game screen from the "spy.state" JSON object in EventClient.data. One Box stacks
 * its children so later ones draw on top: the backdrop, then a fixed 980 by 644 dp column with the
 * top bar and active page, then the dialogs and toasts.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

class SpyScreen : PlusScreenBase() {

    // Themed content of the spy screen: the backdrop, the control or game page chosen by the
    // current tab, and the dialogs.
    override fun themedContent(): @Composable () -> Unit = {
        val state = EventClient.data["spy.state"] as JsonObject?
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            GameBackdrop(GameThemes.spy, 0f)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    Modifier.width(980.dp).height(644.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Until the state arrives, a loading placeholder fills the column instead of
                    // the bar and page.
                    if (state == null) EvEmpty("Загружаем игру…") else {
                        TopBar(state)
                        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                            // The control page shows only when tab is "control" and the host flag
                            // is set; otherwise the game page shows.
                            if (tab == "control" && state.evFlag("host")) ControlPage(state) else GamePage(state)
                        }
                    }
                }
            }
            // The guess dialog needs the state object, so it stays hidden while state is null,
            // even if guessOpen is set.
            val s2 = EventClient.data["spy.state"] as JsonObject?
            if (guessOpen && s2 != null) GuessDialog(s2)
            // The NPC host gets a callback that ignores its Boolean; remember keyed on this screen
            // keeps the same lambda across recompositions.
            NpcDialogHost("spy", EventClient.data["spy.state"] as JsonObject?, remember(this) { { _: Boolean -> } })
            PlusToastHost(EventClient.toast)
        }
    }

}
