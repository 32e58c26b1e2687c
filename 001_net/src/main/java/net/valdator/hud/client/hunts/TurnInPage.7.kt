/*
 * Draws one hunt party card inside the caller's BoxScope: a backdrop underneath, then a column
 * holding a preview-and-details row, optional IV pips and a status strip. Every element reads from
 * a single Candidate. Its ok flag fades the backdrop and preview, and it picks the strip's icon
 * and message. The caller's status color tints the strip, and the base color is shared by the
 * backdrop and pedestal so they match.
 */
package net.valdator.hud.client.hunts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

// Content of a hunt party card: a backdrop, the Pokémon preview on a pedestal, and the candidate's details.
@Composable
private fun BoxScope.partyCardContent(base: Color, candidate: Candidate, status: Color) {
    // Box stacks children in call order, so the backdrop is emitted first to sit under the column.
    // A failing candidate fades it to 0.55.
    TargetBackdrop(base, candidate.shiny, alpha = if (candidate.ok) 1f else 0.55f)

    // Inside the 8.dp padding, the detail row has weight(1f), so it gets whatever height the IV
    // pips, the 4.dp spacer and the 20.dp strip leave over.
    Column(
        modifier = Modifier.fillMaxSize().padding(8.dp),
    ) {
        // ── Left panel: pokémon on pedestal ─────────────────────────────────
        // ── Right panel: identity and details ───────────────────────────────
        Row(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The preview column has a fixed 78.dp width. BottomCenter pins the 18.dp pedestal to
            // the bottom while the preview box fills the whole area.
            Box(
                modifier = Modifier.width(78.dp).fillMaxHeight(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // Emitted before the preview so the sprite is drawn over the pedestal.
                Pedestal(base, modifier = Modifier.width(78.dp).height(18.dp))
                // A failing candidate is dimmed to 0.75, which is milder than the backdrop's 0.55.
                Box(
                    modifier = Modifier.fillMaxSize().alpha(if (candidate.ok) 1f else 0.75f),
                    contentAlignment = Alignment.Center,
                ) {
                    // The key is built from the slot, so each slot gets its own id. A blank
                    // preview falls back to the species value.
                    NativePokemon(
                        "party-${candidate.slot}",
                        candidate.preview.ifBlank { candidate.species },
                        72.dp,
                        "",
                        28f,
                    )
                }
            }
            // weight(1f) gives the details the row width left after the 78.dp preview and the 6.dp
            // gap.
            Column(
                modifier = Modifier.weight(1f).plate().padding(horizontal = 6.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The sparkle icon and its 3.dp gap appear only for shiny candidates, which
                    // pushes the name right.
                    if (candidate.shiny) {
                        CubeIcon("sparkles", expGold, 11.dp)
                        Spacer(Modifier.width(3.dp))
                    }
                    // A blank nickname falls back to expPokemonName of the species. Long names are
                    // cut to one line with an ellipsis.
                    Text(
                        candidate.nickname.ifBlank { expPokemonName(candidate.species) },
                        color = CubeStyle.text,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Text("Ур. ${candidate.level}", color = expGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                TypeIcons(candidate.types)
                Text(
                    natureName(candidate.nature),
                    color = Color(0xFF8BE98B),
                    fontSize = 9.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The line is emitted only when the gender is set and genderName maps it to
                // non-blank text, so an unmapped value leaves no empty row.
                if (candidate.gender.isNotBlank() && genderName(candidate.gender).isNotBlank()) {
                    Text(genderName(candidate.gender), color = genderColor(candidate.gender), fontSize = 9.sp, maxLines = 1)
                }
            }
        }

        // ── Bottom: IV pips ─────────────────────────────────────────────────
        if (candidate.ivs.isNotEmpty()) {
            // With no IVs the pips are skipped, and the weighted detail row takes their height.
            IvPips(candidate.ivs, modifier = Modifier.fillMaxWidth())
        }

        // ── Status strip ────────────────────────────────────────────────────
        Spacer(Modifier.height(4.dp))
        // The background uses the status color at 0.16 alpha, while the icon and text use it at
        // full strength.
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(20.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(status.copy(alpha = 0.16f))
                .padding(horizontal = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CubeIcon(if (candidate.ok) "check" else "close", status, 11.dp)
            Spacer(Modifier.width(5.dp))
            // A passing candidate shows a fixed label. Otherwise only the first reason is shown,
            // and an empty reasons list leaves just the icon.
            Text(
                if (candidate.ok) "Подходит" else candidate.reasons.firstOrNull() ?: "",
                color = status,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
