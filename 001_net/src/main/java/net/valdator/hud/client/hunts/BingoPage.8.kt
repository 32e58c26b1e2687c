/*
 * Renders the contents of one hunt bingo cell inside a BoxScope, choosing one of two layouts from
 * HuntTarget.completed. A completed cell gets a green-tinted gradient, the struck-through species
 * name and a caption at the bottom, then a canvas overlay. An Animatable that runs once from 0 to
 * 1 drives that overlay's drawing. An open cell stacks a backdrop, a pedestal with a Pokémon
 * preview, the name and type icons, plus optional corner markers for shiny status and extra
 * requirements. The color argument is used only by the open layout.
 */
package net.valdator.hud.client.hunts

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.valdator.hud.client.expedition.expGold
import net.valdator.hud.client.expedition.expPokemonName
import net.valdator.hud.client.expedition.NativePokemon
import net.valdator.hud.client.ui.CubeIcon
import net.valdator.hud.client.ui.CubeStyle

/**
 * Shared accent for the completed layout, used both as the gradient tint at 16% alpha and as the
 * caption color.
 */
private val Good = Color(0xFF63E6BE)

/**
 * Content of one bingo cell, drawn differently for a completed and an open cell.
 */
@Composable
private fun BoxScope.bingoCellContent(cell: HuntTarget, color: Color) {
    // Only completed is checked here; every cell that is not completed takes the open layout.
    when {
        cell.completed -> {
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        listOf(Good.copy(alpha = 0.16f), Color(0xE00A1511)),
                    ),
                ),
            )
            // remember keeps one Animatable across recompositions, so redraws do not reset the
            // progress to 0; a fresh one starting at 0 is created each time this branch enters
            // composition.
            val draw = remember { Animatable(0f) }
            // Keyed on Unit, so the animation runs once per entry into composition: a cell that
            // turns completed plays it from 0 to 1, and later recompositions do not replay it.
            LaunchedEffect(Unit) { draw.animateTo(1f) }

            Column(
                Modifier.fillMaxSize().padding(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The weighted spacer takes all free height, pushing the name and caption to the
                // bottom of the cell.
                Spacer(Modifier.weight(1f))
                Text(
                    expPokemonName(cell.species),
                    color = Color(0xFFB9C6C0),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    textDecoration = TextDecoration.LineThrough,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    "поймано",
                    color = Good,
                    fontSize = 8.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Drawn last so it sits over the label rather than under it.
            Canvas(Modifier.fillMaxSize()) { bingoCellDraw(draw, this) }
        }

        else -> {
            // The flag is true for a shiny cell or any rarity other than "common", so a non-shiny
            // "rare" cell also passes true.
            TargetBackdrop(color, cell.shiny || cell.rarity != "common", Modifier, 0.9f)

            Column(
                Modifier.fillMaxSize().padding(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The pedestal is placed first and aligned to the bottom, and the full-size box
                // after it centers the 52dp preview over it within the 54dp row.
                Box(Modifier.fillMaxWidth().height(54.dp), contentAlignment = Alignment.BottomCenter) {
                    Pedestal(color, Modifier.width(56.dp).height(11.dp))
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Falls back to the species when the cell has no preview.
                        NativePokemon("cell-${cell.index}", cell.preview.ifBlank { cell.species }, 52.dp, "", 28f)
                    }
                }
                // Shiny targets get their name in the gold accent, matching the sparkle marker.
                Text(
                    expPokemonName(cell.species),
                    color = if (cell.shiny) expGold else CubeStyle.text,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.height(2.dp))
                TypeIcons(cell.types, size = 12.dp)
            }

            // Sparkle marker for shiny targets.
            if (cell.shiny) {
                // The sparkle sits in the top-end corner, opposite the requirement badge, with the
                // same 4dp inset.
                Box(Modifier.fillMaxSize().padding(4.dp), contentAlignment = Alignment.TopEnd) {
                    CubeIcon("sparkles", expGold, 11.dp)
                }
            }
            // Badge counting the requirements other than shiny.
            val extra = requirementChips(cell).count { it.first != "Шайни" }
            // Shiny is left out of the count because it already has its own marker: chips for
            // shiny plus two others give extra = 2 and a "+2" badge, and with no other chips no
            // badge is drawn.
            if (extra > 0) {
                Box(Modifier.fillMaxSize().padding(4.dp), contentAlignment = Alignment.TopStart) {
                    Box(
                        Modifier.background(
                            Color(0xCC090C12),
                            RoundedCornerShape(5.dp),
                        ).padding(horizontal = 4.dp),
                    ) {
                        Text("+$extra", color = Color(0xFFFFB84A), fontSize = 8.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
