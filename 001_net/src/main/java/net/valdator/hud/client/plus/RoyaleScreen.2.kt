/*
 * Builds the top bar of the royale screen from an optional HUD state. The bar is one row: a brand
 * block that takes all spare width, then a phase pill, one tab per RoyaleTab entry, and a close
 * button. The bar reads the current tab through tab and changes it through go, and the state only
 * decides the pill's text and colour.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.hud.RoyaleHud
import net.valdator.hud.client.ui.CubeButton
import net.valdator.hud.client.ui.CubeStyle
import net.minecraft.class_310

class RoyaleScreen : PlusScreenBase() {

    // ── Верхняя полоса: бренд, фаза, вкладки и кнопка закрытия ──

    @Composable
    private fun TopBar(s: RoyaleHud.State?) {
        Row(
            Modifier.fillMaxWidth().height(48.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Бренд — маленькая пилюля слева
            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The thin purple stripe sits beside the two-line title, which is made up of a
                // bold heading and a muted subtitle.
                Box(
                    Modifier.width(5.dp).height(38.dp)
                        .background(RoyalePurple, RoundedCornerShape(2.dp)),
                )
                Column {
                    Text(
                        "КОРОЛЕВСКАЯ БИТВА", color = CubeStyle.text, fontSize = 18.sp, lineHeight = 22.sp,
                        fontWeight = FontWeight.Bold, letterSpacing = 2.sp,
                    )
                    Text(
                        "Битва покемонов для всех игроков", color = CubeStyle.muted, fontSize = 9.sp, lineHeight = 12.sp,
                    )
                }
            }
            // With a null state both flags are false, so the pill falls back to gold. RUNNING
            // picks red and REGISTRATION picks mint.
            val running = s?.phase == "RUNNING"; val reg = s?.phase == "REGISTRATION"
            SPill(
                phaseTitle(s).uppercase(),
                if (running) RoyaleRed else if (reg) RoyaleMint else RoyaleGold,
            )
            for (t in RoyaleTab.entries) {
                // The third argument marks the tab equal to tab as selected. The last argument is
                // 112 for BANS and MEMBERS and 104 for every other tab, and a click calls go(t).
                PlusTab(
                    t.title, t.icon, tab == t, RoyalePurple, 0,
                    when (t) { RoyaleTab.BANS, RoyaleTab.MEMBERS -> 112; else -> 104 },
                ) { go(t) }
            }
            CubeButton("Закрыть", "close") {
                // The click sound plays first, then the client call with null dismisses the open
                // screen.
                UiSounds.play(UiSounds.Kind.CLICK); class_310.method_1551().method_1507(null)
            }
        }
    }

}
