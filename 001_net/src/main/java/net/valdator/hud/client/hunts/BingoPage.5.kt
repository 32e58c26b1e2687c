package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * Tint of the check mark that replaces the points text once a block is claimed.
 */
private val Good = Color(0xFF63E6BE)

// One titled block of bingo rewards: header with points or a claimed mark, then the reward lines.
@Composable
private fun RewardBlock(title: String, hint: String, rewards: List<BingoReward>, color: Color, points: Int, claimed: Boolean = false) {
    // The same 9.dp shape goes to both clip and border, so the fill and its outline share rounded
    // corners. The fill uses the block colour at 8% alpha and the outline at 35%.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(9.dp))
            .background(color.copy(alpha = 0.08f))
            .border(1.dp, color.copy(alpha = 0.35f), RoundedCornerShape(9.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all the width the points text or check icon leaves free.
            // A long title is then cut to one line instead of pushing that marker out of the row.
            Text(title, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f))
            // Сколько ОЧКОВ даёт эта плитка — или отметка, что уже забрана.
            if (claimed) CubeIcon("check", Good, 12.dp)
            else Text("+$points очк.", color = expGold, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        }
        // The hint appears only when there are no rewards; otherwise the reward rows below take
        // its place.
        if (rewards.isEmpty()) Text(hint, color = CubeStyle.muted, fontSize = 9.sp, maxLines = 1)
        rewards.forEach { reward ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both the icon name and its tint are chosen from the reward's kind.
                CubeIcon(rewardIcon(reward.kind), rewardTint(reward.kind), 11.dp)
                Spacer(Modifier.width(5.dp))
                // The amount is shown only above 1, so an amount of 1 or less shows just the
                // label, while an amount of 2500 shows the label, a colon and amount.pretty().
                Text(
                    if (reward.amount > 1) "${reward.label}: ${reward.amount.pretty()}" else reward.label,
                    color = CubeStyle.textSoft, fontSize = 9.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
            }
        }
    }
}
