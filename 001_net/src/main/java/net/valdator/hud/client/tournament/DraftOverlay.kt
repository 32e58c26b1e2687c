/*
 * The draft: the pool of Pokemon offered to the viewer, each in a card whose preview area is
 * reported through onSpeciesRect so the screen can draw the model there. A click on a card toggles
 * that pick on the server (draft_toggle with its index), and the confirm button sends
 * draft_confirm once the chosen count is reached. The countdown runs to the draft's endsAt.
 * Draft fields read: confirmed, endsAt, picks (how many to choose) and pool[] {species, name,
 * selected}.
 */
package net.valdator.hud.client.tournament

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * The draft's own accent, used for the icon, the timer, and the fill and border of chosen cards.
 */
private val DraftAccent = Color(0xFFC29BFF)

/**
 * Draws the draft panel from the server's draft object at time `now`, reporting each card's
 * preview rectangle through onSpeciesRect.
 */
@Composable
fun DraftOverlay(draft: JsonObject, now: Long, onSpeciesRect: (String, String, Rect) -> Unit) {
    val pool = draft.objects("pool")
    val confirmed = draft.bool("confirmed")
    // A picks value of 0 or less means no required count: the header drops the "x of y" part and
    // confirming is allowed with any number chosen.
    val picks = draft.long("picks").toInt()
    // The chosen count is taken from the pool's selected flags, so it follows the server and not
    // local clicks.
    val chosen = pool.count { it.bool("selected") }
    // While a pick or another tournament request is in flight, the cards and the confirm button
    // are disabled, so only one request goes out at a time.
    val waiting = TournamentClientState.draftPickPending() || TournamentClientState.busy()
    val endsAt = draft.long("endsAt")
    Column(Modifier.fillMaxSize().background(CubeStyle.panel, RoundedCornerShape(12.dp)).padding(12.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            CubeIcon("sparkles", DraftAccent, 22.dp)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text("Драфт", color = CubeStyle.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(
                    when {
                        confirmed -> "Выбор подтверждён. Ждём остальных участников"
                        picks > 0 -> "Выберите покемонов для боя: $chosen из $picks"
                        else -> "Выберите покемонов для боя"
                    },
                    color = CubeStyle.muted, fontSize = 12.sp
                )
            }
            // The timer appears only while endsAt is still ahead of now; at or after it, nothing
            // is shown.
            if (endsAt > now) Text(fmtTimer(endsAt - now), color = DraftAccent, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // withIndex keeps each entry's position in the pool, which is the index
            // toggleDraftPick sends. Rows hold six cards; for example, 8 entries give rows of 6
            // and 2, and the second card of row two has index 7.
            pool.withIndex().chunked(6).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    row.forEach { (index, entry) ->
                        DraftCard(index, entry, enabled = !confirmed && !waiting, onSpeciesRect)
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Enabled only when the draft is not confirmed, nothing is pending, and either no
            // count is set or the chosen count matches it exactly. For example, with picks 3,
            // having 2 or 4 chosen keeps the button off.
            CubeButton(
                if (confirmed) "Подтверждено" else "Подтвердить выбор",
                icon = "check",
                selected = true,
                enabled = !confirmed && !waiting && (picks <= 0 || chosen == picks),
            ) {
                // The click sound plays before the request is sent.
                TournamentSounds.click()
                TournamentClientState.confirmDraft()
            }
        }
    }
}

@Composable
private fun DraftCard(index: Int, entry: JsonObject, enabled: Boolean, onSpeciesRect: (String, String, Rect) -> Unit) {
    val species = entry.string("species")
    val selected = entry.bool("selected")
    val shape = RoundedCornerShape(10.dp)
    Column(
        Modifier.width(150.dp)
            .background(if (selected) DraftAccent.copy(alpha = 0.22f) else CubeStyle.raised, shape)
            .border(if (selected) 2.dp else 1.dp, if (selected) DraftAccent else CubeStyle.border, shape)
            .clickable(enabled = enabled) {
                // The click sends a toggle for this pool index; the card's look changes only when
                // the server's next draft marks it selected.
                TournamentSounds.click()
                TournamentClientState.toggleDraftPick(index)
            }
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Falls back to the species id when the name is blank.
        Text(
            entry.string("name").ifBlank { species },
            color = if (selected) CubeStyle.text else CubeStyle.muted,
            fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis
        )
        // The rectangle is reported on every layout pass under the key "draft-<index>" along with
        // the species, so the model follows the card when the list scrolls.
        Spacer(Modifier.height(6.dp))
        // The model is drawn over this area by the screen, so the box itself stays empty.
        Box(
            Modifier.fillMaxWidth().height(110.dp)
                .onGloballyPositioned { onSpeciesRect("draft-$index", species, it.boundsInRoot()) }
        )
    }
}
