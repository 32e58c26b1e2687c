/*
 * Converts a featured page between its interleaved list of item rows and dividers and the flat
 * FeaturedPageRaw form, leaving the actual encoding to FeaturedPageRaw's generated serializer.
 * Decoding rebuilds the interleaving from the divider indices, and encoding derives those indices
 * by counting item rows.
 */
package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.featured

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object FeaturedPageSerializer : KSerializer<FeaturedPage> {
    private val inner = FeaturedPageRaw.serializer()
    override val descriptor: SerialDescriptor = inner.descriptor

    override fun deserialize(decoder: Decoder): FeaturedPage {
        val raw = inner.deserialize(decoder)
        val rows = raw.rows.map { row -> FeaturedItemRow(row) }
        val dividers = raw.dividers ?: emptyMap()

        fun convertToDividerList(dividerStrings: List<String?>?): List<BaseDivider> =
            dividerStrings?.map { s -> if (s == null) BlankDivider else TextDivider(s) } ?: emptyList()

        val result = mutableListOf<FeaturedPageComponent>()
        // Each row comes after the dividers stored under its own index, and a missing key adds
        // none.
        rows.indices.forEach { i ->
            result.addAll(convertToDividerList(dividers[i]))
            result.add(rows[i])
        }
        // Keys at or past the row count hold dividers that follow the last row, so they are
        // appended in ascending key order.
        dividers.keys.filter { it >= rows.size }.sorted().forEach { i ->
            result.addAll(convertToDividerList(dividers[i]))
        }
        return FeaturedPage(result)
    }

    override fun serialize(encoder: Encoder, value: FeaturedPage) {
        // Dividers are keyed by the index of the item row that follows them; null marks a blank divider.
        val dividers = mutableMapOf<Int, MutableList<String?>>()
        // Counts the item rows seen so far, so [text "A", row, blank, row] becomes {0: ["A"], 1:
        // [null]}.
        var index = 0
        for (row in value.rows) {
            when (row) {
                is FeaturedItemRow -> index++
                is BaseDivider -> dividers.computeIfAbsent(index) { mutableListOf() }.add((row as? TextDivider)?.text)
            }
        }
        inner.serialize(encoder, FeaturedPageRaw(
            rows = value.rows.filterIsInstance<FeaturedItemRow>().map { it.items },
            dividers = dividers
        ))
    }
}
