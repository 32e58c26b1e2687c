/*
 * Connects the model runtime to the game's own rendering. `readTexture` decodes image bytes, then
 * suspends until the texture manager has registered the image on the client thread, and returns a
 * `MinecraftTexture` naming it. `CommandQueue` gathers quads while models draw; its `render` later
 * writes them through the game's vertex consumers, grouped by texture, and empties itself, so it
 * can be reused for the next frame.
 */
package net.valdator.hud.client.cosmetics.runtime.minecraft

import kotlinx.coroutines.suspendCancellableCoroutine
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.valdator.hud.client.cosmetics.runtime.model.backend.RenderBackend
import java.io.ByteArrayInputStream
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** The model runtime drawn with the game: textures in its texture manager, quads through its vertex consumers. */
object CubeMinecraftRenderBackend : RenderBackend {
    /** A texture the game's texture manager holds under [identifier]. */
    class MinecraftTexture(val identifier: class_2960, override val width: Int, override val height: Int) : RenderBackend.Texture {
        /**
         * Fixed at 64x64 without reading the image; nothing checks the texture's real size.
         */
        companion object {
            /** A player's skin texture (64x64). */
            fun skin(identifier: class_2960) = MinecraftTexture(identifier, 64, 64)
        }
    }

    /** Quads collected during a frame, drawn together (one entity layer per texture) by [render]. */
    class CommandQueue : RenderBackend.CommandBuffer {
        /**
         * Holds quads until `render`, which draws them and then empties the list.
         */
        private val quads = mutableListOf<RenderBackend.Quad>()

        override fun add(quad: RenderBackend.Quad) {
            quads += quad
        }

        fun render(matrices: class_4587, vertices: class_4597) {
            val entry = matrices.method_23760()
            // Groups quads so each texture gets one consumer. Groups follow the order in which
            // each texture first appears.
            for ((texture, batch) in quads.groupBy { it.texture }) {
                // Quads whose texture is not a `MinecraftTexture` are skipped, yet still discarded
                // by the clear at the end.
                val identifier = (texture as? MinecraftTexture)?.identifier ?: continue
                val consumer = vertices.method_23500(class_1921.method_23580(identifier))
                for (quad in batch) {
                    // `color` is packed ARGB; for example, 0x80FF0000 gives a ≈ 0.502, r = 1, g =
                    // 0, b = 0.
                    val a = (quad.color ushr 24 and 0xFF) / 255f
                    val r = (quad.color ushr 16 and 0xFF) / 255f
                    val g = (quad.color ushr 8 and 0xFF) / 255f
                    val b = (quad.color and 0xFF) / 255f
                    // Four vertices per quad. `uvs` is flat, so vertex i uses `uvs[2i]` and
                    // `uvs[2i + 1]`.
                    for (i in 0 until 4) {
                        val p = quad.positions[i]
                        // Positions go through the current pose matrix, so a quad lands wherever
                        // the stack has been moved.
                        consumer.method_22918(entry.method_23761(), p.x, p.y, p.z)
                            .method_22915(r, g, b, a)
                            .method_22913(quad.uvs[i * 2], quad.uvs[i * 2 + 1])
                            .method_22922(class_4608.field_21444)
                            .method_22916(quad.light.value.toInt())
                            .method_60831(entry, quad.normal.x, quad.normal.y, quad.normal.z)
                    }
                }
            }
            // Empties the queue so each frame starts with no quads.
            quads.clear()
        }
    }

    /**
     * Decodes the image here and registers it with the game's texture manager on the client thread, as
     * `cubenethud:cosmetics/<name>`.
     */
    override suspend fun readTexture(name: String, bytes: ByteArray): MinecraftTexture {
        // The image is decoded on the calling thread; `use` closes the stream afterwards.
        val image = ByteArrayInputStream(bytes).use { class_1011.method_4309(it) }
        // The name is lowercased, as game identifier paths must be lowercase; two names differing
        // only in case map to the same identifier.
        val identifier = class_2960.method_60655("cubenethud", "cosmetics/" + name.lowercase())
        val texture = MinecraftTexture(identifier, image.method_4307(), image.method_4323())
        val client = class_310.method_1551()
        return suspendCancellableCoroutine { continuation ->
            client.execute {
                try {
                    client.method_1531().method_4616(identifier, class_1043(image))
                    continuation.resume(texture)
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }
}
