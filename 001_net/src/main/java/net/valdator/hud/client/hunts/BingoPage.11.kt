package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

// Replacement counter with one bar per replacement, at most 12 bars.
@Composable
private fun BoxScope.sidebarExpPanelContent(board: BingoBoard) {
    // Fills the enclosing Box, and the 5 dp spacing separates the header row from the bar row
    // below it.
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // Because the title takes all leftover width through weight(1f), the count text is pushed
        // to the right edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            CubeIcon("magic-edit", expGold, 13.dp)
            Spacer(Modifier.width(6.dp))
            Text(
                text = "Замены целей",
                modifier = Modifier.weight(1f),
                color = CubeStyle.text,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            // Prints the raw values as remaining over maximum, for example "3 / 5", with no
            // clamping, so it can disagree with the bars when the maximum exceeds 12.
            Text(
                text = "${board.replacementsLeft} / ${board.maxReplacements}",
                color = expGold,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Each bar gets weight(1f), so the bars share the row width equally with 4 dp gaps, and
        // more bars means narrower bars.
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // The first replacementsLeft bars are gold and the rest are dim white. For example,
            // maximum 5 with 3 left gives bars 0 to 2 gold and bars 3 to 4 dim. A maximum of 20
            // draws only 12 bars, and a maximum of zero or less draws none.
            repeat(board.maxReplacements.coerceAtMost(12)) { index ->
                Box(
                    Modifier
                        .weight(1f)
                        .height(8.dp)
                        .background(
                            if (index < board.replacementsLeft) expGold else Color.White.copy(alpha = 0.1f),
                            RoundedCornerShape(3.dp)
                        )
                )
            }
        }
    }
}
