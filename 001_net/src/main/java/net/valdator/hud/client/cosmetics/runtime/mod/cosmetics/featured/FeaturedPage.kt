package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.featured

import kotlinx.serialization.Serializable

/** A featured page of the shop: rows of items with dividers between them, top to bottom. */
@Serializable(with = FeaturedPageSerializer::class)
data class FeaturedPage(val rows: List<FeaturedPageComponent>)

/** A row of a featured page or a divider. */
sealed interface FeaturedPageComponent

data class FeaturedItemRow(val items: List<FeaturedItem>) : FeaturedPageComponent

/** A line between rows: [BlankDivider] or a [TextDivider] with a heading. */
abstract class BaseDivider : FeaturedPageComponent

object BlankDivider : BaseDivider()

enum class FeaturedItemType {
    COSMETIC,
    BUNDLE,
    EMPTY
}
