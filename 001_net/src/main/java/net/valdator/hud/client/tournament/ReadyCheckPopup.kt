/*
 * The ready check for the viewer's active match: the opponent, the time left until the stage
 * deadline with a shrinking bar, and the ready and decline buttons. ReadyCheckScreen shows it on
 * its own, TournamentLiveScreen inside a dialog; in the admin preview both buttons only close the
 * preview and nothing is sent.
 */
package net.valdator.hud.client.tournament

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeProgressBar
import net.valdator.hud.client.ui.CubeStyle

/**
 * Derives the opponent and the timer from the state it is given. It does not read
 * TournamentClientState's snapshot itself, so the same code can draw the live check or the preview
 * snapshot. Both buttons go dead while TournamentClientState.busy() is true, which blocks a second
 * answer until the first is handled.
 */
@Composable
fun ReadyCheckPopup(state: JsonObject, now: Long, preview: Boolean = false) {
    val viewer = state.string("viewerId")
    // findMatch returns null for a blank activeMatch, so with no active match the opponent stays
    // blank and the generic prompt is shown instead.
    val match = findMatch(state, state.string("activeMatch"))
    val opponent = when {
        match == null -> ""
        // Only a viewer matching p1Id is treated as player one. Any other viewer, including one
        // matching neither id, is shown p1 as the opponent.
        viewer == match.string("p1Id") -> match.string("p2")
        else -> match.string("p1")
    }
    val start = state.long("stageStartedAt")
    val deadline = state.long("stageDeadlineAt")
    // This is the fraction of the stage still left, and it is not clamped here. For example, start
    // 0, deadline 60 000 and now 15 000 give 45 000 / 60 000 = 0.75. A deadline at or before the
    // start yields 0 rather than dividing by zero or a negative span.
    val left = if (deadline > start) (deadline - now).toFloat() / (deadline - start) else 0f
    val busy = TournamentClientState.busy()
    val accent = Color(0xFFC29BFF)
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            Modifier.width(430.dp)
                .background(CubeStyle.panel, RoundedCornerShape(12.dp))
                .border(2.dp, accent, RoundedCornerShape(12.dp))
                .padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CubeIcon("swords", accent, 20.dp)
                Spacer(Modifier.width(8.dp))
                Text(if (preview) "Ваш матч! (превью)" else "Ваш матч!", color = CubeStyle.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(6.dp))
            Text(
                if (opponent.isBlank()) "Подтвердите готовность к бою" else "Соперник: $opponent",
                color = CubeStyle.muted, fontSize = 12.sp, textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(10.dp))
            // Once the deadline passes, the difference goes negative, and fmtTimer shows it as
            // 00:00.
            Text(fmtTimer(deadline - now), color = accent, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            CubeProgressBar(left, accent)
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // weight(1f) on both buttons splits the row into equal halves.
                CubeButton("Отказаться", icon = "x", danger = true, enabled = !busy, modifier = Modifier.weight(1f)) {
                    TournamentSounds.click()
                    // In preview mode, neither button sends an answer; both only hide the preview.
                    if (preview) TournamentClientState.dismissReadyCheckPreview() else TournamentClientState.declineReadyCheck()
                }
                CubeButton("Готов", icon = "check", selected = true, enabled = !busy, modifier = Modifier.weight(1f)) {
                    TournamentSounds.click()
                    if (preview) TournamentClientState.dismissReadyCheckPreview() else TournamentClientState.acceptReadyCheck()
                }
            }
        }
    }
}
