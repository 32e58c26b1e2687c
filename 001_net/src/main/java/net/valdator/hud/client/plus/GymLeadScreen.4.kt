/*
 * Draws one opponent's status card: it reads the hud, ready and picked flags from the opponent's
 * JSON, maps them to a label and accent colour, and shows a full-width, 150dp panel whose body is
 * filled by opponentCardContent.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.ui.CubeStyle

// Excerpt of GymLeadScreen: this part shows the OpponentCard composable, which draws one
// opponent's panel with a label and colour chosen from the opponent's state.
// Members used here, declared in other parts:
//   private fun opponentCardContent(opponentIsChallenger: Boolean, opponent: JsonObject, label: String, color: Color, ready: Boolean, boxScope: BoxScope)
class GymLeadScreen : PlusScreenBase() {
    @Composable
    private fun OpponentCard(opponent: JsonObject, opponentIsChallenger: Boolean) {
        val ready = opponent.flag("ready")
        val picked = opponent.flag("picked")
        // The branch order sets priority. The hud check comes first, so an opponent without HUD
        // gets the default-order label even if ready or picked is set. Ready outranks picked, and
        // muted is the fallback.
        val (label, color) = when {
            !opponent.flag("hud") -> "БЕЗ HUD, ПОРЯДОК ПО УМОЛЧАНИЮ" to LeadBlue
            ready -> "ГОТОВ" to LeadGreen
            picked -> "ВЫБРАЛ, НЕ ПОДТВЕРДИЛ" to LeadGold
            else -> "ВЫБИРАЕТ…" to CubeStyle.muted
        }
        ExpPanel(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp),
            accent = color,
            padding = 14.dp,
        ) {
            // The panel's receiver is passed as the BoxScope. Label, colour and ready go along so
            // the body matches the accent.
            opponentCardContent(opponentIsChallenger, opponent, label, color, ready, this)
        }
    }

}
