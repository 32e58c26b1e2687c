/*
 * Renders the modal body for one bingo cell: a backdrop, the target's model over a pedestal, and a
 * summary column with name, types, catch status, requirements and a replace button. Data flows one
 * way from the HuntTarget and BingoBoard into the layout. The only callbacks go through nav:
 * dismiss closes the modal and show opens the replacement flow. Completion times are formatted
 * with the shared TimeFormat.
 */
package net.valdator.hud.client.hunts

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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import net.valdator.hud.client.expedition.ExpButton
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.expedition.Pill
import net.valdator.hud.client.expedition.SectionTitle
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle
import net.valdator.hud.client.ui.CubeType

/**
 * Accent for the completed-state pill.
 */
private val Good = Color(0xFF63E6BE)

/**
 * The pattern has no year. The zone is needed because an Instant carries none, and formatting its
 * date and time fields without one would throw.
 */
private val TimeFormat: DateTimeFormatter =
    DateTimeFormatter.ofPattern("dd.MM HH:mm").withZone(ZoneId.systemDefault())

/** Modal body: backdrop, the target Pokémon on a pedestal, and a summary with its
 *  types, catch state, requirements and a button to replace the target. */
@Composable
private fun BoxScope.cellModalBody(
    color: Color, cell: HuntTarget, board: BingoBoard, nav: HuntsNav,
) {
    // Any rarity other than "common" gets the same highlighted backdrop as a shiny target.
    TargetBackdrop(color, shiny = cell.shiny || cell.rarity != "common", intensity = 0.8f)

    Row(
        Modifier.fillMaxSize().padding(18.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Model on a pedestal; dimmed once the cell is completed.
        Box(Modifier.width(230.dp).fillMaxHeight(), contentAlignment = Alignment.BottomCenter) {
            // Box stacks children in order, so the pedestal is drawn first and the model box fills
            // the same area on top of it.
            Pedestal(color, Modifier.width(220.dp).height(44.dp))
            Box(
                Modifier.fillMaxSize().alpha(if (cell.completed) 0.55f else 1f),
                contentAlignment = Alignment.Center,
            ) {
                // A blank preview falls back to the species, so a preview of "" with species
                // "pikachu" passes "pikachu".
                val icky = cell.preview.ifBlank { cell.species }
                NativePokemon("modal-cell", icky, 210.dp, "", 30f)
            }
        }

        // Summary.
        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // index is zero-based, so cell 0 is shown as #1.
                    Text("Цель бинго #${cell.index + 1}", color = CubeStyle.muted, fontSize = CubeType.caption)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Shiny cells get both the sparkle icon and the gold name colour.
                        if (cell.shiny) { CubeIcon("sparkles", expGold, 14.dp); Spacer(Modifier.width(4.dp)) }
                        Text(
                            expPokemonName(cell.species),
                            color = if (cell.shiny) expGold else CubeStyle.text,
                            fontSize = 17.sp, fontWeight = FontWeight.Bold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                ExpButton("Закрыть", primary = false, height = 30.dp) { nav.dismiss() }
            }

            TypePills(cell.types)

            if (cell.completed) {
                // A completedAt of zero or less means no catch time was recorded, so a generic
                // caught text is shown. Otherwise the value is read as epoch milliseconds and
                // shown in the system zone.
                Pill(if (cell.completedAt > 0) "Поймано в ${TimeFormat.format(Instant.ofEpochMilli(cell.completedAt))}" else "Уже поймано",
                    color = Good, icon = "check")
            } else {
                Pill("Ещё не поймано", color = Color(0xFFFFB84A), icon = "target")
            }

            SectionTitle("Что нужно поймать")
            RequirementChips(cell, maxLines = 2)

            // The weighted spacer takes up the leftover height, pushing the hint and the replace
            // button to the bottom of the column.
            Spacer(Modifier.weight(1f))

            Text(
                "Поймайте такого покемона в обычной игре. Клетка закроется сама, сдавать его не нужно.",
                color = CubeStyle.muted, fontSize = 9.sp, maxLines = 3,
            )
            // Completion is checked first, so a closed cell shows the closed label even if
            // replacements remain.
            val replaceLabel = when {
                cell.completed -> "Клетка закрыта"
                board.replacementsLeft > 0 -> "Заменить цель (осталось ${board.replacementsLeft})"
                else -> "Замены закончились"
            }
            // Uses the same conditions as the label. For example, a closed cell with 2
            // replacements left is disabled, and an open cell with 0 left is disabled too.
            val canReplace = !cell.completed && board.replacementsLeft > 0
            // On click, nav.show swaps the modal content for cellModalNavContent for this cell.
            ExpButton(
                replaceLabel, modifier = Modifier.fillMaxWidth(), icon = "magic-edit", primary = false,
                enabled = canReplace, height = 38.dp,
            ) { nav.show { cellModalNavContent(nav, cell) } }
        }
    }
}
