/*
 * Renders a gym-leader screen on top of PlusScreenBase, where every tab is drawn from one shared
 * JsonObject of data. TabContent reads the selected tab name and routes to one tab composable, and
 * most tabs also get an accent color. StatsTab turns the "results" rows into a lazy list.
 * ErrorPanel shows an error object's title and lines, with a button that clears the error through
 * GymClient.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class GymLeaderScreen : PlusScreenBase() {

    // ─── Статистика ──────────────────────────────────────────────
    @Composable
    private fun StatsTab(data: JsonObject) {
        val rows = rows(data, "results")
        // An empty "results" list shows a Loading message and returns early, so no LazyColumn is
        // composed.
        if (rows.isEmpty()) { Loading("Боёв в вашем гиме пока не было"); return }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The LazyColumn's own scope is passed so that statsRowsContent can add its items to
            // this list.
            statsRowsContent(rows, this)
        }
    }

    private fun onNavigate(target: String) = go(target)

    // Picks the content for the currently selected tab; unknown tabs fall back to home.
    @Composable
    private fun BoxScope.TabContent(data: JsonObject, color: Color) {
        when (getTab()) {
            "roster" -> RosterTab(data, color)
            "battle" -> BattleTab(data, color)
            "rules" -> RulesTab(data)
            "team" -> TeamTab(data, color)
            "stats" -> StatsTab(data)
            else -> HomeTab(data, color)
        }
    }

    @Composable
    private fun BoxScope.ErrorPanel(error: JsonObject) {
        Column(
            Modifier.padding(26.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(str(error, "title"), color = GymRed, fontSize = 15.sp,
                fontWeight = FontWeight.Bold)
            // Each entry of "lines" becomes its own bullet row, in list order.
            for (line in strings(error, "lines")) {
                Text("• $line", color = CubeStyle.text, fontSize = 11.sp)
            }
            SButton("Понятно", Modifier.fillMaxWidth(), height = 44.dp, color = GymRed) {
                // The button click passes null to GymClient.setError, and the panel offers no
                // other way to dismiss it.
                GymClient.setError(null)
            }
        }
    }
}
