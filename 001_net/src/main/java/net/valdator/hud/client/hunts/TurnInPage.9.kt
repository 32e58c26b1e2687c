/*
 * Builds pieces of the hunt turn-in screen: a centered placeholder panel for empty states, and the
 * path from a chosen candidate to a server request. onSelectionConfirm either submits at once or
 * shows a confirmation dialog whose done callback submits. Submitting sets the shared busy flag
 * before sending the request.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.ui.CubeStyle

@Composable 
private fun EmptyBox(title: String, text: String) = ExpPanel { 
    GridPattern(CubeStyle.muted)
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { 
        PokeballMark(44.dp, alpha = 0.8f)
        Spacer(Modifier.height(10.dp))
        Text(title, color = CubeStyle.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Text(text, color = CubeStyle.muted, fontSize = 10.sp) 
    } 
}

private fun submitTurnIn(data: Candidates, selected: Candidate, busy: MutableState<Boolean>) { 
    // The flag is set before the request goes out, and nothing in this code clears it.
    busy.value = true
    HuntsClientState.request("turnin", "tier" to data.tier, "index" to data.index, "source" to selected.source, "slot" to selected.slot, "box" to selected.box, "uuid" to selected.uuid) 
}

// When the pokemon is taken away, the player has to confirm the turn-in first.
private fun onSelectionConfirm(data: Candidates, nav: HuntsNav, selected: Candidate, busy: MutableState<Boolean>) { 
    // Wrapping the submit in a lambda lets the same action run right away or later as the dialog's
    // onDone callback.
    val confirm = { submitTurnIn(data, selected, busy) }
    if (data.take) {
        // A blank or empty nickname falls back to the species display name from expPokemonName.
        val name = selected.nickname.ifBlank { expPokemonName(selected.species) }
        nav.show { HuntsConfirm(nav, "Сдать $name?", listOf("Покемон будет забран и вернуть его не получится.", "Вы получите награду и очки охоты."), "Сдать", onDone = confirm) }
    } else {
        confirm()
    }
}
