/*
 * Builds parts of a gym leader panel: a card body for setting a point, and roster entries for a
 * lazy list. The leader flag enables or disables the card's button and is passed unchanged to
 * every roster row. The card's button sends its action string through GymClient, so each card's
 * caller decides which command is sent.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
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

    // Card body of a point: current value with hint, and a button that sets the point at the player's position.
    @Composable
    private fun ColumnScope.PointCardContent(
        leader: Boolean,
        color: Color,
        action: String,
        value: String,
        hint: String
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // weight(1f) lets the text column fill whatever width the fixed 130dp button leaves in
            // the row.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A blank value shows a placeholder in GymGold instead of the normal text colour,
                // so an unset point stands out.
                Text(
                    value.ifBlank { "Не установлена" },
                    color = if (value.isBlank()) GymGold else CubeStyle.text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                Text(
                    hint,
                    color = CubeStyle.muted,
                    fontSize = 10.sp,
                    maxLines = 1
                )
            }
            // The button is only enabled when leader is true, and a click sends the action string
            // exactly as given.
            SButton(
                "Здесь",
                modifier = Modifier.width(130.dp),
                icon = "map-pin",
                enabled = leader,
                height = 34.dp,
                color = color
            ) { GymClient.send(action) }
        }
        Text(
            "Встаньте на нужное место и нажмите кнопку.",
            color = CubeStyle.muted,
            fontSize = 10.sp
        )
    }

    private fun LazyListScope.rosterItems(people: List<JsonObject>, leader: Boolean) {
        // Rows are keyed by each person's id, so a row's state follows that person when the list
        // reorders; Compose requires these keys to be unique within the list.
        items(people.size, key = { rosterId(people[it]) }) { index -> RosterRow(people[index], leader) }
    }

    /**
     * The key is the "id" field, read through str.
     */
    private fun rosterId(it: JsonObject): Any = str(it, "id")
}
