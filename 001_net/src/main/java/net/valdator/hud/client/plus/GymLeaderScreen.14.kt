/*
 * Renders a gym leader's home-tab description editor and cooldown picker, reading current values
 * from the JsonObject passed in. Changes go to the server through GymClient.send and are never
 * written into that object, so the saved values shown change only when the caller passes new data.
 * The leader flag gates every send.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

// Compose helpers that build the description card and the cooldown card of the home tab.
class GymLeaderScreen : PlusScreenBase() {
    /**
     * Save is enabled only when the trimmed draft differs from the stored desc, so an edit that
     * only adds a trailing space leaves it disabled.
     */
    @Composable
    private fun ColumnScope.homeTabDescCard(desc: MutableState<String>, leader: Boolean, data: JsonObject, color: Color) {
        // Typing updates only the caller-owned desc state, and nothing is sent until the button is
        // pressed.
        DescField(value = desc.value, onChange = { desc.value = it }, modifier = Modifier.fillMaxWidth().height(78.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Hint: this is what players see; empty --> default description.
            Text("Его видят игроки на карточке гима. Пустое поле вернёт стандартное описание.",
                color = CubeStyle.muted, fontSize = 10.sp, lineHeight = 13.sp, maxLines = 2,
                modifier = Modifier.weight(1f))
            // Only save when leader, and only if changed.
            SButton(text = "Сохранить", modifier = Modifier.width(150.dp), icon = "check",
                enabled = leader && desc.value.trim() != str(data, "desc"), height = 34.dp, color = color,
                onClick = {
                    GymClient.send("gym.m.desc") {
                        // Empty string --> default description
                        addProperty("description", desc.value)
                    }
                })
        }
    }

    @Composable
    private fun ColumnScope.homeTabCooldownCard(data: JsonObject, color: Color, leader: Boolean) {
        // Each Cooldowns entry becomes an option keyed by its decimal string: an entry 24 gives
        // key "24" and label "24 ч". On select, the key is parsed back to Int, and nothing is sent
        // for a non-leader or a non-numeric key. The highlight follows data, not the click.
        Segmented(options = Cooldowns.map { Triple(it.toString(), "${it} ч", 0) }, selected = int_(data, "cooldownHours").toString(),
            color = color, modifier = Modifier.fillMaxWidth(), onSelect = { onChange ->
                val v = onChange.toIntOrNull()
                if (leader && v != null)
                    GymClient.send("gym.configure") { addProperty("cooldownHours", v) }
            })
        Text("Сколько игрок не сможет вызвать гим повторно после проигрыша.",
            color = CubeStyle.muted, fontSize = 10.sp)
    }

}
