/*
 * Renders one expedition slot as a tappable card: an island backdrop, a dark gradient, status
 * pills, a rotating 3D Pokémon preview and an info column at the bottom. One status is worked out
 * from the slot's flags, and it picks a single accent colour that tints the pills, the pedestal
 * and the progress bar. A clock state that updates once per second drives the progress fraction
 * while the slot is active. An inactive slot shows a result message and its item count instead.
 */
package net.valdator.hud.client.expedition

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import net.valdator.hud.client.hunts.Pedestal
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

@Composable
private fun PokemonSlot(
    slot: ExpSlot,
    category: String,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Ticks so that progress and countdown stay current
    val now by produceState(System.currentTimeMillis()) {
        // The loop never ends on its own; produceState cancels it when the card leaves
        // composition, and each write to value recomposes the card.
        while (true) {
            delay(1000)
            value = System.currentTimeMillis()
        }
    }
    val done = slot.isCompleted
    val failed = slot.isFailed
    // A failure whose reason starts with "attacked" counts as an attack even without the flag, so
    // it gets the attack colour and label rather than the plain failure look.
    val attacked = slot.attacked || (failed && slot.failReason.startsWith("attacked"))
    // The branch order sets priority: attacked beats failed, and failed beats done, so a slot
    // flagged both failed and completed shows the danger colour.
    val accent = when {
        attacked -> Color(0xFFF87171)
        failed -> CubeStyle.danger
        done -> CubeStyle.success
        else -> CubeStyle.accent
    }

    ExpCard(modifier = modifier, onClick = onClick) {
        IslandBackdrop(
            category,
            slot.location,
            Modifier.fillMaxSize(),
            alpha = if (done) 0.30f else 0.05f,
            alignment = Alignment.TopCenter,
            padding = 6.dp,
        )

        // The top band is lightly darkened and clear from 0.38 down, then turns nearly opaque from
        // 0.55 to the bottom, so the text column stays readable over the island art.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.00f to Color(0x44070A10),
                        0.38f to Color(0x00070A10),
                        0.55f to Color(0xD9070A10),
                        1.00f to Color(0xF5070A10),
                    ),
                ),
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With fill = false a short location name keeps its own width, and the spacer's weight
            // pushes the status pill to the right edge.
            Pill(slot.locationName, accent, Modifier.weight(1f, fill = false), icon = "map-pin", center = true)
            Spacer(Modifier.weight(1f))
            Pill(
                when {
                    attacked -> "АТАКА!"
                    failed -> "Провал"
                    done -> "Готово!"
                    else -> "В пути"
                },
                accent,
                center = true,
            )
        }

        if (!hasIsland(slot.location)) {
            // A pedestal is drawn only when the location has no island art, placed 144dp down so
            // it sits under the model.
            Pedestal(accent, Modifier.align(Alignment.TopCenter).padding(top = 144.dp).size(150.dp, 34.dp))
        }

        Box(modifier = Modifier.align(Alignment.TopCenter).padding(top = 40.dp)) {
            NativePokemon(
                "slot-${slot.index}",
                slot.preview.ifBlank { slot.species },
                132.dp,
                yaw = 22f,
                grayscale = done || failed,
            )
        }

        // Content area
        Column(
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(expPokemonName(slot.species), color = rarityColor(slot.rarity), fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("Ур. ${slot.level} · ${slot.rarityLabel}", color = CubeStyle.textSoft, fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)

            if (slot.active) {
                val progress = slot.progressNow(now)
                // The percentage is truncated, not rounded: a progress of 0.996 shows "99%".
                StatBar("Прогресс", progress, "${(progress * 100).toInt()}%", accent)
                StatBar(
                    "Здоровье",
                    slot.hp.toFloat() / slot.maxHp.coerceAtLeast(1),
                    "${slot.hp}/${slot.maxHp}",
                    if (slot.hp * 3 < slot.maxHp) CubeStyle.danger else Color(0xFF63E6BE),
                    iconName = "heart",
                )
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    CubeIcon("clock", CubeStyle.muted, size = 11.dp)
                    Spacer(Modifier.width(4.dp))
                    Countdown(slot, CubeStyle.text, 12)
                    Spacer(Modifier.weight(1f))
                    Text("добыча: ${slot.lootCount}", color = expGold, fontSize = 9.sp)
                }
            } else {
                // Attack failures also count as failed, so they get the report message here.
                Text(
                    text = if (failed) "Покемон не справился. Откройте отчёт." else "Покемон вернулся! Заберите добычу.",
                    color = if (failed) CubeStyle.danger else expGold,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Text("Предметов: ${slot.lootCount}", color = CubeStyle.muted, fontSize = 9.sp)
            }
        }
    }
}
