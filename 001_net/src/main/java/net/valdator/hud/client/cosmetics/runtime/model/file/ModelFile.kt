package net.valdator.hud.client.cosmetics.runtime.model.file

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A geometry file in the bedrock layout: bones with pivots (model pixels, y up from the feet), rotations in
 * degrees, box-UV cubes and named locators.
 */
@Serializable
data class ModelFile(
    @SerialName("format_version") val formatVersion: String = "1.12.0",
    @SerialName("minecraft:geometry") val geometry: List<Geometry> = emptyList()
) {
    @Serializable
    data class Geometry(
        val description: Description = Description(),
        val bones: List<Bone> = emptyList()
    )

    @Serializable
    data class Description(
        val identifier: String = "",
        @SerialName("texture_width") val textureWidth: Int = 64,
        @SerialName("texture_height") val textureHeight: Int = 64
    )

    @Serializable
    data class Bone(
        val name: String,
        val parent: String? = null,
        val pivot: List<Float> = listOf(0f, 0f, 0f),
        val rotation: List<Float> = listOf(0f, 0f, 0f),
        val mirror: Boolean = false,
        val cubes: List<Cube> = emptyList(),
        val locators: Map<String, List<Float>> = emptyMap()
    )

    /** A box from [origin] (its lowest corner) of [size]; [uv] is the box-UV origin on the texture. */
    @Serializable
    data class Cube(
        val origin: List<Float>,
        val size: List<Float>,
        val uv: List<Float> = listOf(0f, 0f),
        val inflate: Float = 0f,
        val mirror: Boolean? = null,
        val pivot: List<Float>? = null,
        val rotation: List<Float>? = null
    )
}
