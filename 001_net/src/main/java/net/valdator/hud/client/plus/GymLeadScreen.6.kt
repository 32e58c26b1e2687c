/*
 * Renders a full-screen Compose overlay for the gym lead: a tinted gradient backdrop with ambient
 * particles, a fixed-size centered panel, and a toast layer. The panel reads the "gym.lead" entry
 * from GymClient.data and shows a waiting message until that entry exists, then passes it to Body.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.AmbientParticles
import net.valdator.hud.client.ui.CubeStyle

// Used here, declared elsewhere in this class:
//   @Composable private fun ColumnScope.Body(data: JsonObject)
class GymLeadScreen : PlusScreenBase() {

    /**
     * The lookup sits inside the returned lambda, so it runs again on each composition instead of
     * being fixed when content() is called.
     */
    override fun content(): @Composable () -> Unit = {
        val data = GymClient.data["gym.lead"]

        // Backdrop: vertical gradient and ambient particles
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xCC05070B), Color(0xB0090D12), Color(0xCC05070B))))
        ) {
            AmbientParticles(LeadGold, 26)

            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The fixed 980×644 dp size keeps the panel the same whether the placeholder or
                // Body fills it, and children are spaced 10 dp apart.
                Column(
                    Modifier.width(980.dp).height(644.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Placeholder until the lead data has arrived
                    if (data == null) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("Готовим выбор покемона…", color = CubeStyle.muted, fontSize = 12.sp)
                        }
                    } else {
                        Body(data)
                    }
                }
            }
            // This is declared last inside the outer Box, so toasts draw above the panel and the
            // particles.
            PlusToastHost(GymClient.toast)
        }
    }
}
