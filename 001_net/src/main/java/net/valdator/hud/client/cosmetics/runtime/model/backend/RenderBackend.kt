package net.valdator.hud.client.cosmetics.runtime.model.backend

import net.valdator.hud.client.cosmetics.runtime.model.light.Light
import org.joml.Vector3f

/** What the model runtime draws with: textures the game holds and a buffer of textured quads. */
interface RenderBackend {
    interface Texture {
        val width: Int
        val height: Int
    }

    /**
     * One textured quad: four corners (already through the runtime's own transforms) with their
     * texture coordinates (0..1), one normal, an ARGB tint and the light it is drawn with.
     */
    class Quad(
        val texture: Texture,
        val positions: List<Vector3f>,
        val uvs: FloatArray,
        val normal: Vector3f,
        val color: Int,
        val light: Light
    )

    /** Collects quads; the backend draws them later. */
    interface CommandBuffer {
        fun add(quad: Quad)
    }

    /** Turns image bytes (PNG) into a texture the game can draw, named by [name]. */
    suspend fun readTexture(name: String, bytes: ByteArray): Texture
}
