/*
 * Wire form of a featured page: item rows plus dividers keyed by row index.
 */
package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.featured

import kotlinx.serialization.Serializable

@Serializable
data class FeaturedPageRaw(
    val rows: List<List<FeaturedItem>>,
    val dividers: Map<Int, List<String?>>? = null,
)
