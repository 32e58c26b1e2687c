/*
 * Builds a masked copy of a player skin and caches the new texture id by a signature of the skin
 * id and the mask's contents. provide returns a cached id when the signature matches. Otherwise it
 * loads the skin's pixels from the in-memory texture or from the downloaded skin's cache file,
 * converts them to a Bitmap, applies the mask, writes the result to a new image and registers it.
 * It returns null for an empty mask, an unsupported or missing texture, or an image under 64
 * pixels in either dimension.
 */
package net.valdator.hud.client.cosmetics

import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap

import net.valdator.hud.client.cosmetics.runtime.cosmetics.skinmask.SkinMask
import net.valdator.hud.client.cosmetics.runtime.model.util.Color
import net.valdator.hud.client.cosmetics.runtime.util.image.bitmap.Bitmap
import net.valdator.hud.client.mixin.PlayerSkinTextureAccessor
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_1046
import net.minecraft.class_2960
import net.minecraft.class_310

object MaskedPlayerSkinProvider {
    private val generated = ConcurrentHashMap<String, class_2960>()

    fun provide(skin: class_2960, mask: SkinMask): class_2960? {
        if (mask.parts.isEmpty()) return null
        val signature = buildString {
            append(skin)
            // Sorting by part name keeps the signature independent of map iteration order.
            for ((part, pixels) in mask.parts.entries.sortedBy { it.key.name }) {
                append('|')
                append(part.name)
                append(':')
                append(pixels.width)
                append('x')
                append(pixels.height)
                // This is a rolling hash over the pixels, read row by row, and Int overflow wraps.
                // For example, a 1x2 mask with pixels true then false gives 31*1+1=32, then
                // 31*32+0=992.
                var bits = 1
                for (y in 0 until pixels.height) for (x in 0 until pixels.width) {
                    bits = 31 * bits + if (pixels.get(x, y)) 1 else 0
                }
                append(':')
                append(bits)
            }
        }
        generated[signature]?.let { return it }

        val client = class_310.method_1551()
        // The in-memory image is copied because use below closes the source, and closing the copy
        // leaves the live texture's image open.
        val source = when (val texture = client.method_1531().method_4619(skin)) {
            is class_1043 -> texture.method_4525()?.let(::copyImage)
            is class_1046 -> (texture as PlayerSkinTextureAccessor)
                .`valdator$getCacheFile`()
                ?.takeIf { it.isFile }
                ?.let { file -> Files.newInputStream(file.toPath()).use { class_1011.method_4309(it) } }
            else -> null
        } ?: return null

        return source.use { image ->
            if (image.method_4307() < 64 || image.method_4323() < 64) return null
            val bitmap = Bitmap.ofSize(image.method_4307(), image.method_4323())
            for (y in 0 until image.method_4323()) for (x in 0 until image.method_4307()) {
                // Native image pixels are stored as ABGR.
                val abgr = image.method_4315(x, y).toUInt()
                // Bytes from low to high are r, g, b, a, so 0xFF0000FF gives r=0xFF, g=0, b=0,
                // a=0xFF.
                bitmap[x, y] = Color(
                    abgr.toUByte(),
                    (abgr shr 8).toUByte(),
                    (abgr shr 16).toUByte(),
                    (abgr shr 24).toUByte(),
                )
            }
            val masked = mask.apply(bitmap)
            val output = class_1011(image.method_4307(), image.method_4323(), true)
            for (y in 0 until output.method_4323()) for (x in 0 until output.method_4307()) {
                val color = masked[x, y]
                // Packs the channels back into the same ABGR layout that was read.
                val abgr = (color.a.toUInt() shl 24) or
                    (color.b.toUInt() shl 16) or
                    (color.g.toUInt() shl 8) or color.r.toUInt()
                output.method_4305(x, y, abgr.toInt())
            }
            val id = client.method_1531().method_4617(
                "valdator_masked_skin_${signature.hashCode().toUInt().toString(16)}",
                class_1043(output),
            )
            generated[signature] = id
            id
        }
    }

    private fun copyImage(source: class_1011): class_1011 {
        val copy = class_1011(source.method_4307(), source.method_4323(), true)
        copy.method_4317(source)
        return copy
    }
}
