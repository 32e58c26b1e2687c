/*
 * Draws one selectable Pokémon card for picking a team lead, reading species, name, level, types,
 * HP and moves from a JSON object. The first type sets the card's accent colour. The `on` flag
 * switches the background tint, the border width and colour, and shows a top-right pill. Tapping
 * works only when the Pokémon has not fainted and `locked` is false; it plays a select sound and
 * then calls `onPick`, so the caller keeps and changes the selection state.
 */
package net.valdator.hud.client.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import net.valdator.hud.client.expedition.ExpTypeIcon
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.UiSounds
import net.valdator.hud.client.ui.CubeStyle

class GymLeadScreen : PlusScreenBase() {

    // ── Pokémon cards ──────────────────────────────────────────────────────────

    @Composable
    private fun MonCard(
        mon: JsonObject, id: String, on: Boolean, locked: Boolean,
        modifier: Modifier, onPick: () -> Unit,
    ) {
        val faint  = flag(mon, "fainted")
        val types  = words(mon, "types")
        // The accent comes from the first listed type only; an empty type list or a type missing
        // from `LeadTypeColors` falls back to `LeadBlue`.
        val accent = types.firstOrNull()
            ?.let { LeadTypeColors[it] }
            ?.let { Color(it) } ?: LeadBlue
        val shape = RoundedCornerShape(14.dp)
        // Clipping comes before `clickable`, so the press indication stays inside the rounded
        // shape. Padding comes after it, so the padded area also takes taps.
        Column(
            modifier = modifier
                .clip(shape)
                .background(if (on) accent.copy(alpha = 0.24f) else Color(0x33000000), shape)
                .border(if (on) 2.dp else 1.dp,
                    if (on) accent else CubeStyle.border, shape)
                .clickable(enabled = !faint && !locked) {
                    // The sound plays before `onPick`, so it is heard even if the callback
                    // rebuilds the screen.
                    UiSounds.play(UiSounds.Kind.SELECT)
                    onPick()
                }
                .padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Box(Modifier.fillMaxWidth().height(96.dp), contentAlignment = Alignment.Center) {
                NativePokemon(
                    id, "cobblemon:${str(mon, "species")}", 92.dp, "leadteam", fainted = faint,
                )
                if (on) Box(Modifier.align(Alignment.TopEnd)) { SPill("ПЕРВЫЙ", LeadGreen, icon = "check") }
                if (faint) Box(Modifier.align(Alignment.TopStart)) { SPill("НЕ МОЖЕТ БИТЬСЯ", LeadRed) }
            }
            Text(
                leadName(mon),
                color = if (faint) CubeStyle.muted else CubeStyle.text,
                fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2,
                textAlign = TextAlign.Center,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("ур. ${int(mon, "level")}", color = accent, fontSize = 11.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1)
                types.forEach { ExpTypeIcon(it, 16.dp) }
            }
            // HP bar
            val hp = int(mon, "hp")
            // `maxHp` is floored at 1 so `share` never divides by zero, and `coerceIn` turns an HP
            // value above the maximum into a full bar.
            val mx = int(mon, "maxHp").coerceAtLeast(1)
            fun share(v: Int) = (v.toFloat() / mx).coerceIn(0f, 1f)
            // For example, 30 of 100 HP gives a share of 0.3, which is above 0.2 but not above
            // 0.5, so the bar is gold. A share of exactly 0.5 is also gold, and exactly 0.2 is
            // red.
            val c = if (share(hp) > 0.5f) LeadGreen else if (share(hp) > 0.2f) LeadGold else LeadRed
            Row(
                Modifier.fillMaxWidth().height(7.dp).clip(RoundedCornerShape(4.dp))
                    .background(Color(0x33FFFFFF))
            ) {
                // Compose weights must be positive, so each part is drawn only when its weight is
                // non-zero. At 0 HP only the spacer is drawn, and at full HP only the coloured
                // box.
                if (share(hp) > 0f) Box(Modifier.weight(share(hp)).fillMaxHeight().background(c))
                if (share(hp) < 1f) Spacer(Modifier.weight(1f - share(hp)))
            }
            Text("$hp / $mx HP", color = CubeStyle.muted, fontSize = 9.sp, maxLines = 1)
            // Short move list: the first four moves.
            val moves = rows(mon, "moves")
            // The move line shows the first four moves by name, joined with a middle dot. When the
            // Pokémon has no moves, no text is added at all.
            if (moves.isNotEmpty()) {
                Text(
                    moves.take(4).joinToString(" · ") { cardJsonToData(it).name },
                    color = CubeStyle.muted, fontSize = 9.sp, textAlign = TextAlign.Center,
                    lineHeight = 11.sp,
                )
            }
        }
    }
}
