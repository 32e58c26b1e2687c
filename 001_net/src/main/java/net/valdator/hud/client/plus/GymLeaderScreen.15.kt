/*
 * Holds gym-leader screen helpers in the companion object of a PlusScreenBase subclass.
 * rewardsCard reads a "rewards" object from the screen's JSON data and shows the win and loss
 * reward lists in two equal-weight columns. changeServer compares the requested server with the
 * one in the state object and sends a "gym.m.server" message through GymClient.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class GymLeaderScreen : PlusScreenBase() {

    companion object {

        /** Home tab card with the win and loss rewards side by side. */
        @Composable
        private fun ColumnScope.rewardsCard(data: JsonObject) {
            // If "rewards" is missing or not a JSON object, an empty object is used, so both
            // columns are still built.
            val rewards = (data["rewards"] as? JsonObject) ?: JsonObject()
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // List order puts win on the left and loss on the right, and each key also forms
                // the item id, such as "mrw-loss".
                listOf("win" to "За победу", "loss" to "За поражение").forEach { (key, cap) ->
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                        Text(cap, color = CubeStyle.muted, fontSize = 10.sp)
                        GymRewardItems(rows(rewards, key), "mrw-$key", "mbody", Modifier.fillMaxWidth(), 1, 3)
                    }
                }
            }
            Text("Награды настраивают администраторы.", color = CubeStyle.muted, fontSize = 9.sp)
        }

        /** Сменить сервер зала — только для лидера и только если сервер новый. */
        private fun changeServer(leader: Boolean, st: JsonObject, server: String) {
            if (leader && server != str(st, "server")) {
                // The message carries only the new server name under the "server" property.
                GymClient.send("gym.m.server") { addProperty("server", server) }
            }
        }
    }
}
