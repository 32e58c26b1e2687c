/*
 * A 1200 by 800 screen that shows one tab at a time beside a side rail, and reports opening,
 * closing, tab views, back, leave and role picks through EventClient. The tab, pickFor and
 * pickName are Compose state, so setting them recomposes the screen. A non-blank pickFor means the
 * role picker is open, and every path that clears it also clears pickName and calls
 * setModalOpen(false). Closing removes the cached who.state and who.pool entries from
 * EventClient.data.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.ui.CubeFonts

class WhoAmIScreen(startPage: String) : PlusScreenBase(1200f, 800f) {

    /**
     * A startPage of "host" opens on the control tab; any other value, including an empty one,
     * opens on game.
     */
    private var tab by mutableStateOf(if (startPage == "host") "control" else "game")
    private var pickFor by mutableStateOf("")
    private var pickName by mutableStateOf("")

    override fun onOpened() { EventClient.send("who.open") }

    override fun onClosed() {
        EventClient.send("who.close")
        EventClient.data.remove("who.state")
        EventClient.data.remove("who.pool")
    }

    override fun onEscape(): Boolean {
        // Escape only closes an open picker and reports it handled; with no picker open it returns
        // false and does nothing here.
        if (pickFor.isNotBlank()) { pickFor = ""; pickName = ""; setModalOpen(false); return true }
        return false
    }

    /**
     * Every tab change also stamps pageStartedAt with the current time.
     */
    private fun go(next: String) { tab = next; pageStartedAt = System.currentTimeMillis() }

    @Composable
    override fun content() = CompositionLocalProvider(LocalGameTheme provides GameThemes.whoAmI) { themedContent() }

    @Composable
    private fun themedContent() {
        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
            val theme = LocalGameTheme.current
            Box(Modifier.fillMaxSize()) {
                Row(Modifier.fillMaxSize()) {
                    // A rail click switches the tab locally and also sends the chosen view to the
                    // server.
                    lean(tab, onTab = { go(it); EventClient.send("who.game", mapOf("action" to "view", "view" to it)) })
                    Column(Modifier.fillMaxSize().padding(PAD, 10.dp)) {
                        Topbar(
                            title = pickTitle(filmStage()), color = theme.primary, procColor = theme.procColor,
                            proc = "GM1 : GREEN", meta = "roblox",
                            right = { EventClient.send("who.game", mapOf("action" to "back")) },
                            rightIcon = "←", rightTip = "Back",
                        )
                        // A tab with no crumbs entry uses its own key as the crumb, and the back
                        // arrow is hidden only for the Dashboard crumb.
                        val crumb = crumbs[tab] ?: tab
                        Crumb(leafLabel(crumb), withBack = crumb != "Dashboard", backColor = theme.procColor, onBack = { go(parentTab(crumb)) })
                        // An unknown tab with a crumbs entry gets a placeholder; one without an
                        // entry shows nothing below the crumb.
                        when (tab) {
                            "game" -> playingTab(dashboard = { go("lobby") }, quit = { EventClient.send("who.game", mapOf("action" to "leave")) })
                            "lobby" -> lobbyTab(onCard = { go(it) })
                            "control" -> controlTab(onPickAssign = { f, n -> pickFor = f; pickName = n; setModalOpen(true) })
                            "knife" -> knifeTab()
                            "teams" -> teamsTab()
                            "skins" -> skinsTab(onPickSkin = { f, n -> pickFor = f; pickName = n; setModalOpen(true) })
                            "pool" -> poolTab()
                            "settings" -> settingsTab()
                            else -> { crumbs[tab]?.let { tplaceholder(leafLabel(it)) } }
                        }
                    }
                }
                // Drawn after the Row in the same Box, so the picker sits above the tab content;
                // confirm sends the faction and chosen role before clearing the picker state.
                if (pickFor.isNotBlank()) {
                    RolePicker(pickName, pickFor,
                        confirm = { r -> EventClient.send("who.pick",
                            mapOf("faction" to pickFor, "role" to r)); pickFor = ""; pickName = ""; setModalOpen(false) },
                        dismiss = { pickFor = ""; pickName = ""; setModalOpen(false) })
                }
            }
        }
    }

}
