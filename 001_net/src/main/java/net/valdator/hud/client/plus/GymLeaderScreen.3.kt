/*
 * Renders the top bar of a gym screen from a JsonObject: the gym name, the viewer's role, an open
 * or closed pill and the action buttons. All state comes from flags in the JSON that are read on
 * each composition. The buttons only send string commands through GymClient, or pass a screen or
 * null to class_310.method_1551().method_1507.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeStyle
import net.minecraft.class_310

class GymLeaderScreen : PlusScreenBase() {

    @Composable
    private fun TopBar(data: JsonObject, color: Long) {
        // Read once and then reused by the pill, the toggle label, its icon and its primary style,
        // so all four always agree.
        val open = data.flag("open")
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name column only the width the pill and buttons leave over, so
            // a long name is cut with an ellipsis instead of pushing the buttons out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    data.str("name").uppercase(),
                    color = CubeStyle.text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = when {
                        data.flag("isLeader")  -> "Вы лидер гима"
                        data.flag("isDeputy")  -> "Вы заместитель лидера"
                        else                   -> "Вы в составе гима"
                    },
                    color = CubeStyle.muted, fontSize = 9.sp, maxLines = 1
                )
            }
            SPill(
                label = if (open) "ПРИНИМАЕТ ВЫЗОВЫ" else "ЗАКРЫТ",
                color = if (open) GymGreen else CubeStyle.muted
            )
            // Leaders see the toggle even when canToggle is false.
            if (data.flag("canToggle") || data.flag("isLeader")) {
                // remember keeps one lambda instance across recompositions. It captures nothing
                // from data, so it cannot hold a stale value.
                val toggle = remember { { GymClient.send("gym.m.toggle"); Unit } }
                CubeButton(
                    label = if (open) "Закрыть гим" else "Открыть гим",
                    iconPath = if (open) "x" else "check",
                    primary = !open,
                    onClick = toggle
                )
            }
            val players = remember {
                {
                    // gym.open is sent before the new GymScreen is handed to method_1507.
                    GymClient.send("gym.open")
                    class_310.method_1551().method_1507(GymScreen()); Unit
                }
            }
            CubeButton("Игроки", "trophy", onClick = players)
            // Plays the click sound and then passes null to method_1507. Unlike the other buttons,
            // it sends no command.
            val close = remember { { UiSounds.play(UiSounds.Kind.CLICK); class_310.method_1551().method_1507(null); Unit } }
            CubeButton("Закрыть", "close", onClick = close)
        }
    }
}
