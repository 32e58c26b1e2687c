// Stand-in for Cobblemon's profile Pokemon drawing: the model is a placeholder shape with the species name.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4587
import org.joml.Quaternionf
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Draws a Pokemon at the matrix stack's origin as a rounded tile with its name, tinted by [r], [g], [b]
 * (zero gives a silhouette). The rotation, state and partial ticks do not change the placeholder.
 */
fun drawProfilePokemon(
    renderablePokemon: RenderablePokemon,
    matrixStack: class_4587,
    rotation: Quaternionf,
    poseType: PoseType,
    state: FloatingState,
    partialTicks: Float,
    scale: Float,
    r: Float = 1f,
    g: Float = 1f,
    b: Float = 1f
) {
    val species = renderablePokemon.species
    val color = if ("shiny" in renderablePokemon.aspects) 0xE8C040 else baseColor(species.resourceIdentifier)
    drawPlaceholder(species.name, color, matrixStack, poseType, scale, r, g, b)
}

/** As above, for a species id; an unknown id is drawn with its path as the name. */
fun drawProfilePokemon(
    species: class_2960,
    matrixStack: class_4587,
    rotation: Quaternionf,
    poseType: PoseType,
    state: FloatingState,
    partialTicks: Float,
    scale: Float,
    r: Float = 1f,
    g: Float = 1f,
    b: Float = 1f
) {
    val name = PokemonSpecies.getByIdentifier(species)?.name ?: species.method_12832()
    drawPlaceholder(name, baseColor(species), matrixStack, poseType, scale, r, g, b)
}

private fun baseColor(id: class_2960): Int = 0x505050 + (id.toString().hashCode() and 0x7F7F7F)

private fun tint(rgb: Int, r: Float, g: Float, b: Float): Int {
    val red = ((rgb shr 16 and 0xFF) * r.coerceIn(0f, 1f)).toInt()
    val green = ((rgb shr 8 and 0xFF) * g.coerceIn(0f, 1f)).toInt()
    val blue = ((rgb and 0xFF) * b.coerceIn(0f, 1f)).toInt()
    return (0xFF shl 24) or (red shl 16) or (green shl 8) or blue
}

/**
 * Only the matrix stack is handed in, so the tile is drawn through a fresh DrawContext whose matrix is set to the
 * caller's (the caller's scissor does not carry over). Units are the stack's: [scale] 12 gives a tile 24 units wide.
 */
private fun drawPlaceholder(
    name: String, rgb: Int, matrixStack: class_4587, poseType: PoseType, scale: Float, r: Float, g: Float, b: Float
) {
    val client = class_310.method_1551() ?: return
    val context = class_332(client)
    val matrices = context.method_51448()
    matrices.method_23760().method_23761().set(matrixStack.method_23760().method_23761())
    // The tile is drawn at a quarter of a unit: one fill for the middle, and for each corner row a fill that
    // reaches the middle (opaque overlaps, so no seams show between rows).
    val halfWidth = (scale * 4).toInt().coerceAtLeast(8)
    // A sleeping Pokemon lies down: a lower, flatter tile.
    val height = if (poseType == PoseType.SLEEP) halfWidth else halfWidth * 2
    val top = if (poseType == PoseType.SLEEP) halfWidth + halfWidth / 3 else halfWidth / 3
    val radius = min(halfWidth, height) / 3
    val bottom = top + height
    val fill = tint(rgb, r, g, b)
    matrices.method_22905(0.25f, 0.25f, 1f)
    context.method_25294(-halfWidth, top + radius, halfWidth, bottom - radius, fill)
    for (row in 0 until radius) {
        val dy = radius - row - 0.5f
        val inset = (radius - sqrt(radius * radius - dy * dy)).toInt()
        context.method_25294(-halfWidth + inset, top + row, halfWidth - inset, top + radius + 1, fill)
        context.method_25294(-halfWidth + inset, bottom - radius - 1, halfWidth - inset, bottom - row, fill)
    }
    val textRenderer = client.field_1772
    val textWidth = textRenderer.method_1727(name).coerceAtLeast(1)
    val textScale = min(1.4f, (halfWidth * 2 - 8).toFloat() / textWidth)
    matrices.method_22903()
    matrices.method_46416(0f, top + height / 2f - textRenderer.field_2000 * textScale / 2f, 0f)
    matrices.method_22905(textScale, textScale, 1f)
    context.method_51433(textRenderer, name, -textWidth / 2, 0, tint(0xFFFFFF, r, g, b), false)
    matrices.method_22909()
}
