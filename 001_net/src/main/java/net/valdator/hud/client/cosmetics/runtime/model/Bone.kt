package net.valdator.hud.client.cosmetics.runtime.model

import org.joml.Vector3f

/**
 * A bone of a model: its pivot and resting rotation (degrees) in model pixels (y up from the feet), the
 * faces of its cubes in the same space, its locators, and the body part it follows when named after one.
 */
class Bone(
    val id: Int,
    val boxName: String,
    val pivot: Vector3f = Vector3f(),
    val rotation: Vector3f = Vector3f(),
    val faces: List<Face> = emptyList(),
    val locators: Map<String, Vector3f> = emptyMap(),
    val part: EnumPart? = EnumPart.fromBoneName(boxName)
) {
    var parent: Bone? = null
    val children = mutableListOf<Bone>()

    /** One quad: four corners, their texture coordinates (0..1) and the outward normal. */
    class Face(val positions: List<Vector3f>, val uvs: FloatArray, val normal: Vector3f)
}
