package net.valdator.hud.client.cosmetics.runtime.cosmetics.skinmask

import net.valdator.hud.client.cosmetics.runtime.model.EnumPart
import net.valdator.hud.client.cosmetics.runtime.model.util.Color
import net.valdator.hud.client.cosmetics.runtime.util.image.bitmap.Bitmap

/**
 * Which skin pixels a cosmetic leaves visible, by body part. Each part's mask covers that part's area of the
 * 64x64 skin layout (its inner and outer layer); a set pixel keeps the skin there, a clear one hides it.
 */
class SkinMask(val parts: Map<EnumPart, Mask>) {
    class Mask(val width: Int, val height: Int, private val bits: BooleanArray) {
        operator fun get(x: Int, y: Int): Boolean = bits[y * width + x]

        /** How many pixels keep the skin. */
        fun count(): Int = bits.count { it }

        fun and(other: Mask): Mask = Mask(width, height, BooleanArray(bits.size) { bits[it] && other.bits[it] })
    }

    /** A copy of [skin] with the hidden pixels made transparent (areas scale with the skin's width). */
    fun apply(skin: Bitmap): Bitmap {
        val result = skin.copy()
        val scale = maxOf(1, skin.width / 64)
        for ((part, mask) in parts) {
            val area = AREAS.getValue(part)
            for (y in 0 until mask.height) for (x in 0 until mask.width) {
                if (mask[x, y]) continue
                for (dy in 0 until scale) for (dx in 0 until scale) {
                    val px = (area[0] + x) * scale + dx
                    val py = (area[1] + y) * scale + dy
                    if (px < skin.width && py < skin.height) result[px, py] = Color.TRANSPARENT
                }
            }
        }
        return result
    }

    companion object {
        /** Each part's area of the skin layout: x, y, width, height. */
        val AREAS: Map<EnumPart, IntArray> = mapOf(
            EnumPart.HEAD to intArrayOf(0, 0, 64, 16),
            EnumPart.BODY to intArrayOf(16, 16, 24, 32),
            EnumPart.RIGHT_ARM to intArrayOf(40, 16, 16, 32),
            EnumPart.LEFT_ARM to intArrayOf(32, 48, 32, 16),
            EnumPart.RIGHT_LEG to intArrayOf(0, 16, 16, 32),
            EnumPart.LEFT_LEG to intArrayOf(0, 48, 32, 16),
        )

        /**
         * Reads a 64x64 mask image: an opaque pixel keeps the skin, a transparent one hides it. Only parts that
         * hide something are listed.
         */
        fun read(bitmap: Bitmap): SkinMask {
            require(bitmap.width >= 64 && bitmap.height >= 64) { "A skin mask is 64x64, not ${bitmap.width}x${bitmap.height}" }
            val parts = AREAS.mapValues { (_, area) ->
                Mask(area[2], area[3], BooleanArray(area[2] * area[3]) { i ->
                    bitmap[area[0] + i % area[2], area[1] + i / area[2]].a.toInt() != 0
                })
            }.filterValues { it.count() < it.width * it.height }
            return SkinMask(parts)
        }

        /** Keeps only what every mask keeps; null when there is no mask. */
        fun merge(masks: Collection<SkinMask>): SkinMask? {
            if (masks.isEmpty()) return null
            return SkinMask(masks.flatMap { it.parts.keys }.toSet().associateWith { part ->
                masks.mapNotNull { it.parts[part] }.reduce(Mask::and)
            })
        }
    }
}
