/*
 * The page router of GameScreen: draws the page GameClientState holds over the arcade backdrop,
 * with the server's toasts on top. The hub lists the games; a game opens its mode page through
 * an "mg.mode" request.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativeItem
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.localSecond
import net.valdator.hud.client.ui.CubeStyle

/** Draws [page] with the toast host over it. */
@Composable
fun GameContent(page: GamePage) {
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF151326), Color(0xFF0B0A14))))) {
        Box(Modifier.fillMaxSize().padding(20.dp)) {
            when (page) {
                GamePage.Voltorb -> VoltorbPage()
                GamePage.Pick -> PickPage()
                GamePage.Quiz -> QuizPage()
                GamePage.Setup -> SetupPage()
                GamePage.Mode -> ModePage()
                GamePage.Shop -> ShopPage()
                GamePage.Leaders -> LeadersPage()
                GamePage.Event -> EventPage()
                GamePage.Challenge -> ChallengePage()
                GamePage.Wordle -> WordlePage()
                GamePage.Memory -> MemoryPage()
                GamePage.Roulette -> RoulettePage()
                GamePage.Rocket -> RocketPage()
                GamePage.Exchange -> ExchangePage()
                GamePage.Hub -> HubPage()
            }
        }
        PlusToastHost(GameClientState.toast)
    }
}

/** The arcade lobby: the coin balance and one card per game. */
@Composable
private fun HubPage() {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("МИНИ-ИГРЫ", Modifier.weight(1f), color = gameInk, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            ExpPanel(Modifier.width(260.dp).height(64.dp), accent = gameGold, clipContent = true, content = GameScreenSingletons.coinPanel)
        }
        val games = GameClientState.games
        if (games.isEmpty()) { GameWaiting("Загружаем игры…"); return@Column }
        val now = localSecond.current.longValue
        LazyVerticalGrid(GridCells.Fixed(3), Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            items(games, key = { it.id }) { g ->
                val left = maxOf(0L, g.cooldown - (now - GameClientState.hubReceivedAt))
                val accent = gameColor(g.id)
                ExpCard(Modifier.fillMaxWidth().height(150.dp), accent, enabled = !g.maintenance, onClick = {
                    gameRequest("mg.mode") { addProperty("game", g.id) }
                }) {
                    Row(Modifier.fillMaxSize().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        NativeItem("hub-" + g.id, g.item, 56.dp)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(g.name, color = accent, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            Text(g.desc, color = CubeStyle.muted, fontSize = 11.sp, maxLines = 3)
                            when {
                                g.maintenance -> Pill("Техработы", CubeStyle.warning, icon = "warning")
                                left > 0 -> Pill("Перезарядка ${fmtClock(left)}", CubeStyle.warning, icon = "clock")
                            }
                        }
                    }
                }
            }
        }
    }
}
