/*
 * Draws the gym management screen over a dark vertical gradient, using the gym entry that
 * GymClient keeps under "gym.managedata". While that entry is null, the centred 980×644 column
 * shows only a loading message. Once it is present, the column shows a top bar, a tab strip with
 * badge counts and the body of the selected tab. A pending GymClient error dims the whole screen
 * behind a panel. Toasts are drawn after everything else.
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativeRegion

class GymLeaderScreen : PlusScreenBase() {

    @Composable
    override fun content() {
        // The type color is still computed when data is null, so the particles are tinted during
        // loading too.
        val data = GymClient.data["gym.managedata"] as JsonObject?
        val color = typeColor(data?.let { str(it, "type") } ?: "")

        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))
                    )
                )
        ) {
            // Box children draw in order, so the particles stay behind the panel and the overlays.
            AmbientParticles(color, 26)

            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    Modifier.width(980.dp).height(644.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    if (data == null) {
                        Loading("Загружаем панель гима…")
                    } else {
                        TopBar(data, color)
                        // tab id, label, badge count
                        val tabs = listOf(
                            Triple("home", "Обзор", 0),
                            Triple("roster", "Состав", rows(data, "roster").size),
                            Triple("rules", "Запреты", RuleKinds.sumOf { data.ruleRows(it.first).size }),
                            Triple("team", "Команда", 0),
                            Triple("battle", "Бой", if (data.get("battle") is JsonObject) 1 else 0),
                            Triple("stats", "Итоги", rows(data, "results").size),
                        )
                        // Badges count the "roster" and "results" rows, sum ruleRows over every
                        // RuleKinds entry, and show 1 for battle only when "battle" is a JSON
                        // object. Picking a tab stores its id in tab.
                        Segmented(tabs, tab, color, Modifier.fillMaxWidth(), { tab = it })
                        // weight(1f) gives the body whatever height remains after the top bar, the
                        // tabs and the 10dp gaps.
                        NativeRegion("mbody", Modifier.weight(1f).fillMaxWidth()) {
                            TabBody(data, color)
                        }
                    }
                }
            }

            // dimmed overlay with the error panel on top of everything
            GymClient.error?.let { error ->
                Box(
                    Modifier.fillMaxSize().background(Color(0xCC000000)),
                    contentAlignment = Alignment.Center,
                ) {
                    ExpPanel(Modifier.width(520.dp), GymRed, true, 14.dp) {
                        ErrorBody(error)
                    }
                }
            }

            // Placed last so toasts appear even above the error overlay.
            PlusToastHost(GymClient.toast)
        }
    }
}
