/*
 * Renders the royale mode screen as a modal with four tabs and a footer showing the current phase
 * and a glow toggle. The selected tab is Compose state, so switching tabs through go() recomposes
 * the modal body. Both go() and onOpened() send the "br rules" command while RoyaleHud.rules is
 * still null.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeFonts

class RoyaleScreen(private val startOnTeam: Boolean = false) : PlusScreenBase(1200f, 800f) {
    /**
     * The initial tab is TEAM when startOnTeam is true, otherwise OVERVIEW.
     */
    private var tab by mutableStateOf(if (startOnTeam) RoyaleTab.TEAM else RoyaleTab.OVERVIEW)

    private fun go(next: RoyaleTab) {
        tab = next
        // Reset on every switch, even when the chosen tab is already current.
        pageStartedAt = System.currentTimeMillis()
        // These three tabs trigger the request. Once rules is non-null no further command is sent,
        // but switching again before a reply arrives sends it again.
        if ((next == RoyaleTab.TEAM || next == RoyaleTab.BANS || next == RoyaleTab.RULES) && RoyaleHud.rules == null) {
            command("br rules")
        }
    }

    override fun onOpened() {
        // Ask the server for the rules if they haven't been loaded yet.
        if (RoyaleHud.rules == null) command("br rules")
    }

    @Composable
    override fun content() {
        MaterialTheme(typography = Typography(defaultFontFamily = CubeFonts.minecraft)) {
        Column(Modifier.fillMaxSize()) {
            Modal(Modifier.weight(1f), title = "IZVID ROYALE", right = {
                if (state()?.phase == "RUNNING") StatusDot("#ff5a5a", "dim", "LIVE")
            }) {
                Column(Modifier.fillMaxSize().padding(bottom = 16.dp)) {
                    // The state is read once so the joined banner and the overview tab use the
                    // same snapshot.
                    val s = state()
                    if (s?.joined == true) JoinedReady()
                    NavBar(
                        tabs = listOf("OVERVIEW" to "ОБЗОР", "TEAM" to "МОЯ КОМАНДА", "BANS" to "РЕКОМЕНДАЦИИ", "RULES" to "ПРАВИЛА"),
                        current = tab.name,
                        onChange = { go(RoyaleTab.valueOf(it)) },
                    )
                    CubeDivider()
                    when (tab) {
                        RoyaleTab.OVERVIEW -> OverviewTab(s)
                        RoyaleTab.TEAM -> TeamTab()
                        RoyaleTab.BANS -> BansTab()
                        RoyaleTab.RULES -> RulesTab()
                    }
                }
            }
            FooterBar(left = { state()?.let { PhaseChip(it.phase, phaseTitle(it)) } }, right = { ToggleChip("GLOW", glow) })
        }
        }
    }

    /**
     * A null state or any unlisted phase falls through to the waiting title.
     */
    private fun phaseTitle(s: RoyaleHud.State?): String = when (s?.phase) {
        "REGISTRATION" -> "Идёт регистрация"
        "RUNNING" -> "Битва идёт"
        else -> "Ожидание следующей битвы"
    }

}
