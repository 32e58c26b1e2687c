package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import net.valdator.hud.client.ui.PlayerHead

/**
 * Builds the screen by passing all three optional constructor values, null when omitted, unchanged
 * into a PlusRoute.GymLead route that is handed to PlusScreenBase.
 */
class GymLeadScreen(
    initialMode: String? = null,
    gymId: String? = null,
    initialChallId: String? = null,
) : PlusScreenBase(PlusRoute.GymLead(initialMode, gymId, initialChallId)) {

    // Panel content of the opponent card: role caption, head, name and readiness pill.
    @Composable
    private fun BoxScope.opponentCardContent(
        opponentIsChallenger: Boolean,
        opponent: JsonObject,
        label: String,
        color: Color,
        ready: Boolean,
    ) {
        // Fills the enclosing box, inset 14dp, stacking children with 6dp gaps and centering each
        // horizontally.
        Column(Modifier.fillMaxSize().padding( 14.dp),
            verticalArrangement = Arrangement.spacedBy( 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // The caption depends only on opponentIsChallenger, so it describes the opponent's
            // role relative to the viewer.
            Text(if (opponentIsChallenger) "Бросает вызов" else "Защитник гима",
                color = CubeStyle.muted, fontSize = 10.sp, maxLines = 1)
            // The same "name" field feeds both the head and the text below, so the two always show
            // one player.
            PlayerHead(str(opponent, "name"), 46.dp)
            Text(str(opponent, "name"), color = CubeStyle.text, fontSize = 13.sp , fontWeight = FontWeight.Bold,
                maxLines = 2)
            // Label text and colour come from the caller; the "check" icon appears only when ready
            // is true, otherwise the pill has no icon.
            SPill(label, color, icon = if (ready) "check" else null)
        }
    }

    // Translated label of a mon entry's key.
    private fun monKeyLabel(entry: JsonObject): CharSequence = gymTr(str(entry, "key"))
}
