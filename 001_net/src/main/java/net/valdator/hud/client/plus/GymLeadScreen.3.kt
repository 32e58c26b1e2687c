/*
 * Draws the gym lead-pick screen from a JSON payload. A header shows the gym, the player's role
 * and a countdown to the start. The player's team sits in a native region on the left, with an
 * opponent card above an info panel on the right. Body reads every value from the payload on each
 * composition. The pick id and ready flag go to both the team grid and the panel.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.NativeRegion
import net.valdator.hud.client.expedition.localSecond
import net.valdator.hud.client.ui.CubeStyle

class GymLeadScreen : PlusScreenBase("gym_lead") {

    @Composable
    private fun ColumnScope.Body(data: JsonObject) {
        val id = str(data, "id")
        // The saved pick is reset only when the payload id changes, so later payloads with the
        // same id leave the local selection alone.
        if (chosenFor != id) {
            chosenFor = id
            setChosen(str(data, "pick"))
        }
        val ready = flag(data, "ready")
        val isChallenger = str(data, "role") == "challenger"
        // A missing or non-object opponent becomes an empty object, so the card always receives a
        // JsonObject.
        val opponent = (data["opponent"] as? JsonObject) ?: JsonObject()
        val team = rows(data, "team")

        // deadline live-tick
        val now = localSecond.current.value
        // The ticking local second is read here so the countdown follows it. The later of it and
        // the wall clock is used, and the whole-second result never drops below zero. For example,
        // a deadline 90 500 ms away gives 90.
        val left = ((long(data, "deadline") - maxOf(now, System.currentTimeMillis())) / 1000L).coerceAtLeast(0L)

        // ── COMPACT TOP: title + timer pill ──
        Row(
            Modifier.fillMaxWidth().height(48.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "ВЫБОР ПЕРВОГО ПОКЕМОНА", color = CubeStyle.text,
                    fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                )
                Text(
                    "${str(data, "gym")} · ${if (isChallenger) "вы бросаете вызов" else "вы защищаете гим"}",
                    color = CubeStyle.muted, fontSize = 9.sp, maxLines = 2,
                )
            }
            // A value of 90 shows as 1:30 and 65 as 1:05. The pill turns red from 10 seconds down,
            // and stays red at 0:00 once the deadline has passed.
            SPill(
                "ДО СТАРТА ${left / 60}:${(left % 60).toString().padStart(2, '0')}",
                if (left <= 10) LeadRed else LeadGold, icon = "clock",
            )
        }

        // ── MAIN 2-up ──
        Row(
            Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // LEFT — our team grid, drawn in a native region
            NativeRegion(
                regionId = "leadteam",
                modifier = Modifier.weight(1f).fillMaxHeight(),
            ) {
                // The screen and region receivers are passed explicitly because inside this lambda
                // they are only outer scopes.
                leadTeamContent(team, this@GymLeadScreen, ready, id, this@NativeRegion)
            }

            // RIGHT — opponent card + info panel
            Column(
                Modifier.width(300.dp).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The opponent's role is the inverse of ours, and any role other than "challenger"
                // counts as defending.
                OpponentCard(opponent, opponentIsChallenger = !isChallenger)

                // weight(1f) gives the panel whatever column height is left under the card.
                ExpPanel(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    null,
                    padding = 14.dp,
                ) { expPanelContent(team, ready, id, isChallenger, this@GymLeadScreen, this@ExpPanel) }
            }
        }
    }
}
