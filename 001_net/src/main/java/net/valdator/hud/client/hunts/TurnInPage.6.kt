/*
 * Lays out a hunt's summary card as one composable that reads a HuntTarget for the pokemon, its
 * shininess, rarity, types, requirements and rewards, and a Candidates value for the tier. The
 * layout is a full-size padded column drawn over a backdrop, and it hands each part to shared
 * helpers from the expedition and ui packages. Weighted spacers split the free height so the
 * header sits at the top and the rewards block sits at the bottom.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.layout.*
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.*
import net.valdator.hud.client.ui.*

// Content of the hunt summary panel: backdrop, header pill with the time left, the pokemon
// on its pedestal, its name and types, the requirement chips and the rewards.
@Composable
private fun BoxScope.huntSummaryContent(
    color: Color,
    hunt: HuntTarget,
    data: Candidates,
    accent: Color,
    remaining: Long?,
) {
    // The backdrop gets its highlighted form when the target is shiny or its rarity is anything
    // other than the exact string "common".
    TargetBackdrop(color, hunt.shiny || hunt.rarity != "common")
    Column(
        Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The "global" tier gets its own fixed label; any other tier builds its label from
            // tierTitle plus a suffix, and its icon always comes from tierIcon.
            Pill(
                if (data.tier == "global") "\u0413\u043b\u043e\u0431\u0430\u043b\u044c\u043d\u0430\u044f \u043e\u0445\u043e\u0442\u0430"
                else tierTitle(data.tier) + " \u043e\u0445\u043e\u0442\u0430", accent, icon = tierIcon(data.tier),
            )
            // The weighted spacer takes the leftover row width, so the clock and time sit against
            // the right edge.
            Spacer(Modifier.weight(1f))
            // When remaining is null, the clock icon and time are left out and the pill stands
            // alone.
            remaining?.let {
                CubeIcon("clock", CubeStyle.muted, 12.dp)
                Spacer(Modifier.width(4.dp))
                Text(fmtHms(it), color = CubeStyle.text, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The box is a fixed 176dp tall: the pedestal is pinned to its bottom centre, and the
        // pokemon is drawn over it in the middle.
        Box(Modifier.fillMaxWidth().height(176.dp), contentAlignment = Alignment.BottomCenter) {
            Pedestal(
                color, Modifier.width(190.dp).height(38.dp),
            )
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // A blank preview falls back to the species id, so some model is always requested.
                NativePokemon("turn-hunt", hunt.preview.ifBlank { hunt.species }, 164.dp, "", 30f)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Shiny targets get a sparkle icon, and their name is drawn in expGold instead of the
            // normal text colour.
            if (hunt.shiny) {
                CubeIcon("sparkles", expGold, 13.dp); Spacer(Modifier.width(4.dp))
            }
            Text(
                expPokemonName(hunt.species),
                color = if (hunt.shiny) expGold else CubeStyle.text,
                fontSize = 15.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(4.dp))
        TypePills(hunt.types)
        Spacer(Modifier.height(10.dp))
        SectionTitle("\u0427\u0442\u043e \u043d\u0443\u0436\u043d\u043e")
        Spacer(Modifier.height(6.dp))
        Column(
            Modifier.fillMaxWidth().plate()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            val chips = requirementChips(hunt)
            // An empty chip list shows a single fallback line instead of an empty plate.
            if (chips.isEmpty()) {
                Text("\u041b\u044e\u0431\u043e\u0439 \u043f\u043e\u043a\u0435\u043c\u043e\u043d \u044d\u0442\u043e\u0433\u043e \u0432\u0438\u0434\u0430", color = CubeStyle.textSoft, fontSize = 11.sp)
            }
            // Each chip is destructured into text, colour and icon, in that order.
            for ((text, chipColor, icon) in chips) {
                ReqLine(text, chipColor, icon)
            }
        }
        // This weighted spacer pushes the rewards section and the closing caption to the bottom of
        // the card.
        Spacer(Modifier.weight(1f))
        if (hunt.rewards.isNotEmpty()) {
            SectionTitle("\u041d\u0430\u0433\u0440\u0430\u0434\u0430")
            Spacer(Modifier.height(6.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // At most three reward icons are drawn, but the label beside them joins every
                // reward and is cut to two lines.
                RewardIcons(hunt.rewards, "turn-r", "", 28.dp, max = 3, dense = true)
                Text(
                    hunt.rewards.joinToString { rewardLabel(it) },
                    modifier = Modifier.weight(1f),
                    color = CubeStyle.textSoft,
                    fontSize = 9.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // This caption is shown for every hunt, even when the rewards list is empty.
        Text(
            "+ \u043e\u0447\u043a\u0438 \u043e\u0445\u043e\u0442\u044b \u0438 XP \u0431\u043e\u0435\u0432\u043e\u0433\u043e \u043f\u0440\u043e\u043f\u0443\u0441\u043a\u0430",
            color = CubeStyle.muted,
            fontSize = CubeType.caption,
            textAlign = TextAlign.Center,
        )
    }
}
