/*
 * Draws the battle royale panel as a composable screen: a darkened vertical gradient backdrop with
 * ambient particles, and a fixed-size centred column holding a top bar and a content area. The
 * content area reads RoyaleHud.state; while it is null a loading text is shown, otherwise the
 * selected tab picks one page. The team, bans and rules pages get RoyaleHud.rules, while the
 * overview, members and points pages get the state snapshot.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeStyle

class RoyaleScreen : PlusScreenBase() {

    @Composable
    private fun royaleContent() {
        // Copied into a local val so that the null check below smart-casts s for every tab branch,
        // and the top bar and all branches use the same snapshot.
        val s = RoyaleHud.state
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))))
        ) {
            AmbientParticles(RoyalePurple, 22)
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    Modifier.width(980.dp).height(644.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    TopBar(s)
                    // weight(1f) gives this box the height that the 644 dp column has left after
                    // the top bar and the 10 dp spacing, so the tab pages fill the rest.
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        // State not loaded yet: show a placeholder instead of the tab content
                        if (s == null) {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Text("Загружаем данные…", color = CubeStyle.muted, fontSize = 12.sp)
                            }
                        } else when (tab) {
                            RoyaleTab.OVERVIEW -> Overview(s)
                            // The team page gets a callback that calls command with "br check"
                            // instead of sending it itself.
                            RoyaleTab.TEAM -> RoyaleTeamPage(RoyaleHud.rules) { command("br check") }
                            RoyaleTab.BANS -> RoyaleBanListPage(RoyaleHud.rules)
                            RoyaleTab.RULES -> RoyaleRulesPage(RoyaleHud.rules, generalRules(s))
                            RoyaleTab.MEMBERS -> Members(s)
                            RoyaleTab.POINTS -> Points(s)
                        }
                    }
                }
            }
        }
    }

}
