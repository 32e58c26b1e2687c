/*
 * Builds the body of the lab result dialog as one centered column, reading every value from a
 * single LabResult and using the passed accent color for the title, pedestal and button, with
 * close called only when the button is pressed.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.hunts.Pedestal
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

// This part of the LabScreen file draws the body of the experiment result overlay:
// the outcome title, the Pokemon preview on a pedestal, its details, delivery status
// and the confirm button.
@Composable
private fun BoxScope.resultOverlayContent(result: LabResult, accent: Color, close: () -> Unit) {
    // The column fills the width inside 22dp padding, puts 6dp between children and centers each
    // one horizontally.
    Column(
        Modifier.fillMaxWidth().padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The headline depends only on result.success, and the accent color tints it.
        Text(
            if (result.success) "ЭКСПЕРИМЕНТ УДАЛСЯ!" else "ЭКСПЕРИМЕНТ НЕ УДАЛСЯ",
            color = accent, fontSize = 18.sp, fontWeight = FontWeight.Bold
        )
        // The fixed 240x220 box layers the two children: the pedestal is pinned to the bottom
        // center, and the model is drawn after it so it appears on top.
        Box(Modifier.size(240.dp, 220.dp), contentAlignment = Alignment.Center) {
            Pedestal(accent, Modifier.align(Alignment.BottomCenter).size(220.dp, 44.dp))
            // A blank preview falls back to "cobblemon:" plus the species, so species "pikachu"
            // becomes "cobblemon:pikachu".
            NativePokemon("modal-result", result.preview.ifBlank { "cobblemon:${result.species}" }, 200.dp, size = 26f)
        }
        // A star is added only for shiny results, and maxLines = 1 keeps a long name on one line.
        Text(
            result.species.expPokemonName() + if (result.shiny) " ★" else "",
            color = CubeStyle.text, fontWeight = FontWeight.Bold, fontSize = 16.sp, maxLines = 1
        )
        Text("Ур. ${result.level} · шанс был ${result.chance}%", color = CubeStyle.muted, fontSize = 11.sp)
        // Boosters are shown as used over maximum, so 2 of 3 reads "2/3".
        Text(
            "Катализатор: ${if (result.catalyst) "использован" else "не использован"} · " +
                "усилителей: ${result.boosters}/${result.maxBoosters}",
            color = CubeStyle.muted, fontSize = CubeType.caption
        )
        Text(
            when {
                // This branch comes first, so a failed delivery ignores the delivery field
                // entirely.
                !result.delivered -> "Не удалось выдать покемона. Обратитесь к администрации"
                // Any other delivery value, including an empty one, falls through to the
                // nearby-spawn message.
                result.delivery == "party" -> "Покемон добавлен в вашу команду"
                else -> "Покемон появился рядом с вами"
            },
            color = if (result.delivered) CubeStyle.text else CubeStyle.danger,
            fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(6.dp))
        // Pressing this button is the only place in this content that calls close.
        ExpButton("Отлично", Modifier.width(220.dp), icon = "check", accent = accent, onClick = { close() })
    }
}
