/*
 * Draws the expanded side panel of a gym lead-pick screen that builds on PlusScreenBase. It shows
 * a bold heading, a scrollable block of instructions, a status line for the currently stored pick
 * and a confirm button. The status line finds the picked entry by matching each item's "uuid"
 * against the screen's chosen property. The button sends a "gym.lead.ready" message through
 * GymClient that carries only the given id. It stays disabled while locked is true, or while the
 * list is non-empty and nothing in it matches the stored pick.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.ui.CubeStyle

class GymLeadScreen : PlusScreenBase() {

    // Expanded panel: instructions, the lead chosen so far and the confirm button.
    @Composable
    private fun BoxScope.expPanelContent(
        items: List<JsonObject>,
        locked: Boolean,
        id: String,
        challenger: Boolean
    ) {
        // The outer column fills the panel's box so that the weighted block below can claim
        // whatever height the other rows leave over.
        Column(
            Modifier.fillMaxSize().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("\u041a\u0430\u043a \u044d\u0442\u043e \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442", color = CubeStyle.text, fontSize = 12.sp, fontWeight =
                FontWeight.Bold, lineHeight = 14.sp)
            // weight(1f) gives this block only the height left after the heading, status line and
            // 44 dp button. Long text then scrolls inside it instead of pushing the button out of
            // the panel.
            Column(
                Modifier.weight(1f).fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Only the non-challenger side sees this extra gold notice. The two muted
                // instructions after it appear for both sides.
                if (!challenger) {
                    Text("\u0412\u044b \u0437\u0430\u0449\u0438\u0449\u0430\u0435\u0442\u0435 \u0433\u0438\u043c: \u0432\u044b\u0431\u0438\u0440\u0430\u0439\u0442\u0435 \u0438\u0437 \u043e\u0434\u043e\u0431\u0440\u0435\u043d\u043d\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b \u0433\u0438\u043c\u0430, \u043f\u043e\u043a\u0435\u043c\u043e\u043d\u044b \u0432\u044b\u0439\u0434\u0443\u0442 \u043d\u0430 \u0431\u043e\u0439 \u043f\u043e\u043b\u043d\u043e\u0441\u0442\u044c\u044e \u0437\u0434\u043e\u0440\u043e\u0432\u044b\u043c\u0438."
                    , color = LeadGold, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        lineHeight = 13.sp)  }
                Text(
                    "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043f\u043e\u043a\u0435\u043c\u043e\u043d\u0430, \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0432\u044b\u0439\u0434\u0435\u0442 \u043d\u0430 \u043f\u043e\u043b\u0435 \u043f\u0435\u0440\u0432\u044b\u043c, \u0438 \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c\u00bb. \u0412\u044b\u0431\u043e\u0440 \u0441\u043e\u043f\u0435\u0440\u043d\u0438\u043a\u0430 \u0441\u043a\u0440\u044b\u0442 \u0434\u043e \u043d\u0430\u0447\u0430\u043b\u0430 \u0431\u043e\u044f.",
                    color = CubeStyle.muted,
                    fontSize = 10.sp,
                    lineHeight = 13.sp
                )
                Text(
                    "\u0411\u043e\u0439 \u043d\u0430\u0447\u043d\u0451\u0442\u0441\u044f, \u043a\u043e\u0433\u0434\u0430 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u044f\u0442 \u043e\u0431\u0430. \u0415\u0441\u043b\u0438 \u0432\u0440\u0435\u043c\u044f \u0432\u044b\u0439\u0434\u0435\u0442, \u043f\u0435\u0440\u0432\u044b\u043c \u0432\u044b\u0439\u0434\u0435\u0442 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u043f\u043e\u043a\u0435\u043c\u043e\u043d \u0438\u043b\u0438 \u043f\u0435\u0440\u0432\u044b\u0439 \u0438\u0437 \u0442\u0435\u0445, \u043a\u0442\u043e \u043c\u043e\u0436\u0435\u0442 \u0441\u0440\u0430\u0436\u0430\u0442\u044c\u0441\u044f.",
                    color = CubeStyle.muted,
                    fontSize = 10.sp,
                    lineHeight = 13.sp
                )
            }
            // Scans items in order and keeps the first whose "uuid" equals the screen's stored
            // pick, so duplicate uuids resolve to the earliest entry. The qualified reference
            // reads the screen property, which this local of the same name shadows from here on. A
            // null or unmatched pick yields null.
            val chosen = items.firstOrNull { str(it, "uuid") == this@GymLeadScreen.chosen }
            // Three outcomes: a match shows its leadName in green; no match with a non-empty list
            // shows the muted prompt; an empty list shows no status line at all.
            if (chosen != null) {
                Text(
                    "\u041f\u0435\u0440\u0432\u044b\u043c \u0432\u044b\u0439\u0434\u0435\u0442: " + leadName(chosen),
                    color = LeadGreen,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 13.sp
                )
            } else if (items.isNotEmpty()) {
                Text(
                    "\u0412\u044b \u0435\u0449\u0451 \u043d\u0435 \u0432\u044b\u0431\u0440\u0430\u043b\u0438 \u043f\u043e\u043a\u0435\u043c\u043e\u043d\u0430",
                    color = CubeStyle.muted,
                    fontSize = 11.sp
                )
            }
            // The label depends only on locked, not on whether a pick exists.
            val btn = if (locked) "\u0412\u044b\u0431\u043e\u0440 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0451\u043d, \u0436\u0434\u0451\u043c \u0441\u043e\u043f\u0435\u0440\u043d\u0438\u043a\u0430" else "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c \u0432\u044b\u0431\u043e\u0440"
            // Example: unlocked with three items and no match gives false && … = disabled.
            // Unlocked with zero items gives true, so a side with nothing to pick can still
            // confirm. remember(id) keeps the same click lambda across recompositions until id
            // changes, and the message payload holds only that id.
            SButton(
                text = btn,
                modifier = Modifier.fillMaxWidth(),
                kind = "check",
                big = false,
                danger = false,
                enabled = !locked && (chosen != null || items.isEmpty()),
                height = 44.dp,
                accent = LeadGreen,
                onClick = remember(id) {
                    { GymClient.send(
                        "gym.lead.ready"
                    ) { addProperty("id", id)
                        } } }
            )
        }
    }

}
