/*
 * Draws the hunt turn-in page: a clickable source tab and a summary panel for the current hunt.
 * SourceTab wraps an icon, a label, a badge and a small framed box in an ExpCard. The card is
 * raised while selected and passes clicks to the caller. HuntSummary takes the hunt, tier,
 * eligible supports and payout from Candidates. It looks up the matching deposit timer in
 * HuntsClientState.overview and re-reads it on every localSecond tick. It then lays out a tinted
 * swatch, the name and timer, an info panel, and the supports and payout column in one row.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.ExpCard
import net.valdator.hud.client.expedition.ExpPanel
import net.valdator.hud.client.expedition.localSecond

/** Onglet de source : icône, libellé et badge, mis en avant quand sélectionné. */
@Composable
private fun SourceTab(
    label: String,
    icon: String,
    badge: String,
    selected: Boolean,
    accent: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    ExpCard(
        modifier.fillMaxHeight(),
        tint = accent,
        raised = selected,
        notch = 9.dp,
        onClick = onClick,
    ) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            // An accent of Color.Unspecified means no accent, so the icon falls back to
            // Theme.Perk; the framed box below uses the same fallback for its border.
            Text(icon, color = if (accent == Color.Unspecified) Theme.Perk else accent, fontSize = 17.sp)
            Column(Modifier.width(100.dp)) {
                // Only the label reacts to selection; the badge always stays dimmed to 55% alpha
                // of TextLow.
                Text(label, color = if (selected) Theme.TextHi else Theme.TextLow)
                Text(badge, color = Theme.TextLow.copy(alpha = .55f))
            }
            Box(
                Modifier
                    .size(58.dp, 34.dp)
                    .vaultPanel(border = if (accent == Color.Unspecified) Theme.Perk else accent),
                contentAlignment = Alignment.Center,
            ) {
                Text("▦", color = Theme.Perk, fontSize = 9.sp, letterSpacing = 1.sp)
            }
        }
    }
}

/** Résumé de la chasse : swatch teinté de l'espèce, nom, rareté, minuterie du gisement, infos et paie. */
@Composable
private fun HuntSummary(
    nav: HuntsNav,
    data: Candidates,
    accent: Color,
    modifier: Modifier,
) {
    val hunt = data.hunt
    val tint = targetColor(hunt)
    // Reading localSecond through the delegate makes the composable recompose on each tick, so
    // remainingNow(now) is recomputed and the countdown advances.
    val now by localSecond.current
    val overview = HuntsClientState.overview
    // Timer du gisement lié au tier de la page : global ou tier solo correspondant
    val gisRemaining = if (data.tier == "global") {
        // The value is null while no overview has been received; the timer rows are then hidden.
        overview?.global?.remainingNow(now)
    } else {
        // The value is also null when no tier in the overview has an id equal to data.tier.
        overview?.tiers?.find { it.id == data.tier }?.remainingNow(now)
    }

    ExpPanel(modifier.fillMaxHeight(), accent = accent, padding = 14.dp) {
        // The label follows the same branch as the timer lookup, so a page tier of "solo" reads
        // "Gisement solo".
        val gisLabel = if (data.tier == "global") "Gisement global" else "Gisement ${data.tier}"
        Row(
            Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Swatch vivant teinté de l'espèce, avec l'abréviation gravée
            Box(
                Modifier
                    .size(46.dp)
                    .background(tint.copy(alpha = .16f), RoundedCornerShape(7.dp))
                    .border(1.5.dp, tint.copy(alpha = .65f), RoundedCornerShape(7.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Shows the first three characters of the species name, uppercased; a shorter name
                // is shown whole.
                Text(hunt.animal.take(3).uppercase(), color = tint, style = Theme.Display)
            }
            Column(Modifier.width(190.dp)) {
                Text(hunt.animal, color = Theme.TextHi, style = Theme.Mini)
                Text(hunt.rarity.uppercase(), color = tint)
                if (gisRemaining != null) {
                    // A positive remaining time is drawn in TextLow; zero or a negative value
                    // switches to Theme.Good.
                    Text(huntsFormatCountdown(gisRemaining),
                        color = if (gisRemaining > 0) Theme.TextLow else Theme.Good)
                    Text(gisLabel, color = Theme.TextLow.copy(alpha = .5f))
                }
            }
            // Panneau d'infos : tier / méthode / conseils
            Column(
                Modifier.weight(1f)
                    .vaultPanel(border = accent)
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                // This panel takes its width from weight(1f), filling the space left between the
                // fixed 190 dp and 150 dp columns.
                Text("✦ RENDEZ-VOUS AVEC LE TARGET", color = Theme.Perk)
                // The tier · method line is skipped whenever tier is empty, even if a method is
                // set.
                if (hunt.tier.isNotEmpty()) {
                    Text("${hunt.tier.uppercase()}  ·  ${hunt.method.uppercase()}", color = Theme.TextHi)
                }
                if (hunt.tips.isNotEmpty()) {
                    // Setting both minLines and maxLines to 2 keeps the panel height constant
                    // whether tips are short or long; longer tips end with an ellipsis.
                    Text(hunt.tips, color = Theme.TextLow, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            // Pied de page : supports éligibles + paie sur le target
            Column(Modifier.width(150.dp), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                Text("SUPPORTS ÉLIGIBLES", color = Theme.TextLow)
                // Each support uses targetIcon for the hunt type, or its title-cased id when no
                // icon exists; the items are joined with PIPE on a single line.
                Text(
                    data.supports.joinToString(PIPE) { targetIcon(hunt.type, it).ifEmpty { titleCase(it) } },
                    color = Theme.TextHi,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Text("PAIE SUR LE TARGET", color = Theme.TextLow)
                // pointsE100 holds points times 100 and is converted to Double before dividing, so
                // 12345 becomes 123.45 rather than a truncated 123.
                Text("${fmtFull(data.payout.pointsE100.toDouble() / 100)} ✦",
                    color = Theme.Perk, fontWeight = FontWeight.Black)
            }
        }
    }
}
