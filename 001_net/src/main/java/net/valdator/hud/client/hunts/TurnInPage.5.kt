/*
 * Private Compose building blocks for the hunts turn-in page: an empty-state panel, a selection
 * bar and the content of a source tab. The selection bar keeps a local busy flag that it shares
 * with its content. It clears that flag whenever HuntsClientState reports a new toast or turn-in
 * result.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * Accent for the selection bar once the selected candidate is ok.
 */
private val Good = Color(0xFF63E6BE)

@Composable
private fun EmptyBox(title: String, text: String) {
    ExpPanel(Modifier.fillMaxSize(), padding = 14.dp) {
        emptyBoxContent(title, text)
    }
}

@Composable
private fun SelectionBar(nav: HuntsNav, data: Candidates, selected: Candidate?, accent: Color) {
    // Remembered so it survives recomposition; selectionBarContent receives the state itself and
    // can set it.
    val busy = remember { mutableStateOf(false) }
    // These ids are the effect keys: any change, including to or from null, re-runs the reset
    // below.
    val toastId = HuntsClientState.toast?.id
    val doneId = HuntsClientState.turnedIn?.id
    // A new toast or turn-in result ends the pending request.
    LaunchedEffect(toastId, doneId) { busy.value = false }
    // The accent is Good only when a candidate is selected and its ok flag is true; otherwise it
    // is null.
    ExpPanel(
        Modifier.fillMaxWidth().height(96.dp),
        accent = selected?.takeIf { it.ok }?.let { Good },
        padding = 14.dp,
    ) {
        selectionBarContent(selected, data, nav, busy)
    }
}

@Composable
private fun BoxScope.sourceTabContent(icon: String, selected: Boolean, accent: Color, label: String, badge: String) {
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        CubeIcon(icon, if (selected) accent else CubeStyle.muted, 14.dp)
        Spacer(Modifier.width(6.dp))
        Text(label, color = if (selected) CubeStyle.text else CubeStyle.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        // A blank badge, including whitespace only, shows no pill and no extra spacing.
        if (badge.isNotBlank()) {
            Spacer(Modifier.width(8.dp))
            Pill(badge, accent)
        }
    }
}

private fun rewardLabel(it: HuntReward): String = rewardName(it)

/**
 * Reading value inside composition subscribes the caller to later changes of this state.
 */
private fun nowValue(nowDelegate: State<Long>): Long = nowDelegate.value
