/*
 * Draws two pieces of the gym leader's home tab in Compose: a row for the battle mode and a server
 * picker. Both read their state from the JsonObject passed in. The leader flag decides whether the
 * mode toggle is enabled. Both functions are ColumnScope extensions, so they can only be called
 * inside a Column.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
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

    // ── Вкладка «Дом» ───────────────────────────────────

    @Composable
    private fun ColumnScope.homeTabBattleInfo(leader: Boolean, data: JsonObject, color: Color) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    if (flag(data, "doubles")) "Двойная битва" else "Обычная битва",
                    color = color,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                Text("Для всех новых вызовов", color = CubeStyle.muted, fontSize = 10.sp)
            }
            // Disabled for non-leaders. A click only sends the mode command and changes nothing
            // locally, so the label follows whatever data is passed in next.
            SButton("Переключить", Modifier.width(170.dp), "refresh", false, enabled = leader, height = 34.dp) {
                GymClient.send("gym.m.mode")
            }
        }
    }

    @Composable
    private fun ColumnScope.homeTabServerPicker(data: JsonObject, leader: Boolean) {
        val server = str(data, "server")
        // Each entry holds an id, a label and a third value, which is zero for both. The ids use
        // the same strings that the server field is compared against.
        val servers = listOf(
            Triple("ruby", "Рубин", 0),
            Triple("sapphire", "Сапфир", 0)
        )
        // The accent is red only for "ruby". Sapphire and a blank server both get blue.
        Segmented(servers, server, if (server == "ruby") GymRed else GymBlue, Modifier.fillMaxWidth()) {
            homeTabServerSelected(leader, data, it)
        }
        // A blank server shows the warning text. Either hint is cut to a single line.
        Text(
            if (server.isBlank()) "Не выбран: игроки не знают, где вас искать."
            else "Игроки видят это в списке гимов под названием.",
            color = CubeStyle.muted,
            fontSize = 10.sp,
            maxLines = 1
        )
    }
}
