package net.valdator.hud.client.cosmetics.runtime.model

import net.valdator.hud.client.cosmetics.runtime.cosmetics.skinmask.SkinMask
import net.valdator.hud.client.cosmetics.runtime.model.backend.RenderBackend
import net.valdator.hud.client.cosmetics.runtime.model.file.AnimationFile
import net.valdator.hud.client.cosmetics.runtime.model.file.ModelFile
import net.valdator.hud.client.cosmetics.runtime.model.file.ParticlesFile
import net.valdator.hud.client.cosmetics.runtime.model.file.SoundDefinitionsFile
import net.valdator.hud.client.cosmetics.runtime.network.cosmetics.Cosmetic
import org.joml.Vector3f

/**
 * One variant of a cosmetic loaded for drawing: the bones built from its geometry (under an internal root),
 * its animations, particle effects, sounds, textures and the skin masks it puts on the wearer.
 */
class BedrockModel(
    val cosmetic: Cosmetic,
    val variantName: String?,
    geometry: ModelFile?,
    val animations: AnimationFile?,
    val particles: Map<String, ParticlesFile>,
    val soundDefinitions: SoundDefinitionsFile?,
    val texture: RenderBackend.Texture?,
    val emissive: RenderBackend.Texture?,
    /** Skin masks by the side the cosmetic is worn on; the null key is the one for any side. */
    val sidedMasks: Map<Side?, SkinMask>
) {
    private val description = geometry?.geometry?.firstOrNull()?.description ?: ModelFile.Description()
    val textureWidth = description.textureWidth
    val textureHeight = description.textureHeight
    val bones: Bones = buildBones(geometry?.geometry?.firstOrNull()?.bones.orEmpty())

    private fun buildBones(data: List<ModelFile.Bone>): Bones {
        val root = Bone(0, ROOT)
        val bones = listOf(root) + data.mapIndexed { index, bone ->
            Bone(
                id = index + 1,
                boxName = bone.name,
                pivot = bone.pivot.toVector(),
                rotation = bone.rotation.toVector(),
                faces = bone.cubes.flatMap { faces(it, it.mirror ?: bone.mirror) },
                locators = bone.locators.mapValues { it.value.toVector() }
            )
        }
        val byName = bones.associateBy { it.boxName }
        data.forEachIndexed { index, bone ->
            // A bone without a parent, or with one the file does not declare, hangs from the root.
            val child = bones[index + 1]
            val parent = bone.parent?.let(byName::get)?.takeIf { it !== child } ?: root
            child.parent = parent
            parent.children += child
        }
        return Bones(bones)
    }

    /**
     * The six faces of a box-UV cube. Seen from outside, u grows to the right and v downward; the layout is
     * the usual one: top and bottom in the first row, then the right side, front, left side and back.
     */
    private fun faces(cube: ModelFile.Cube, mirror: Boolean): List<Bone.Face> {
        val inflate = cube.inflate
        val x0 = cube.origin[0] - inflate
        val y0 = cube.origin[1] - inflate
        val z0 = cube.origin[2] - inflate
        val x1 = cube.origin[0] + cube.size[0] + inflate
        val y1 = cube.origin[1] + cube.size[1] + inflate
        val z1 = cube.origin[2] + cube.size[2] + inflate
        val w = cube.size[0]
        val h = cube.size[1]
        val d = cube.size[2]
        val u = cube.uv.getOrElse(0) { 0f }
        val v = cube.uv.getOrElse(1) { 0f }

        // Each corner is placed by (s, t): s runs left to right and t top to bottom as seen from outside.
        fun face(normal: Vector3f, rectU: Float, rectV: Float, rectW: Float, rectH: Float, corner: (Float, Float) -> Vector3f): Bone.Face {
            val st = listOf(0f to 0f, 0f to 1f, 1f to 1f, 1f to 0f)
            var positions = st.map { (s, t) -> corner(if (mirror) 1 - s else s, t) }
            var uvs = st.flatMap { (s, t) -> listOf((rectU + s * rectW) / textureWidth, (rectV + t * rectH) / textureHeight) }
            // Bedrock space has y up while the game's model space has y down, which turns the winding
            // around: faces are kept clockwise here so they face outward where they are drawn.
            val cross = Vector3f(positions[1]).sub(positions[0]).cross(Vector3f(positions[2]).sub(positions[0]))
            if (cross.dot(normal) > 0) {
                positions = positions.reversed()
                uvs = uvs.chunked(2).reversed().flatten()
            }
            return Bone.Face(positions, uvs.toFloatArray(), normal)
        }

        val faces = listOf(
            // front (north, -z): the wearer's right side (-x) is on the left
            face(Vector3f(0f, 0f, -1f), u + d, v + d, w, h) { s, t -> Vector3f(x0 + s * (x1 - x0), y1 - t * (y1 - y0), z0) },
            // back (south, +z)
            face(Vector3f(0f, 0f, 1f), u + 2 * d + w, v + d, w, h) { s, t -> Vector3f(x1 - s * (x1 - x0), y1 - t * (y1 - y0), z1) },
            // right side (-x), its right edge meets the front
            face(Vector3f(-1f, 0f, 0f), u, v + d, d, h) { s, t -> Vector3f(x0, y1 - t * (y1 - y0), z1 - s * (z1 - z0)) },
            // left side (+x), its left edge meets the front
            face(Vector3f(1f, 0f, 0f), u + d + w, v + d, d, h) { s, t -> Vector3f(x1, y1 - t * (y1 - y0), z0 + s * (z1 - z0)) },
            // top, its lower edge meets the front
            face(Vector3f(0f, 1f, 0f), u + d, v, w, d) { s, t -> Vector3f(x0 + s * (x1 - x0), y1, z1 - t * (z1 - z0)) },
            // bottom
            face(Vector3f(0f, -1f, 0f), u + d + w, v, w, d) { s, t -> Vector3f(x0 + s * (x1 - x0), y0, z0 + t * (z1 - z0)) },
        )
        val rotation = cube.rotation?.toVector() ?: return faces
        if (rotation.lengthSquared() == 0f) return faces
        // A rotated cube turns about its own pivot (Z, then Y, then X).
        val pivot = cube.pivot?.toVector() ?: Vector3f()
        val matrix = org.joml.Matrix4f().translate(pivot)
            .rotateZYX(rad(rotation.z), rad(rotation.y), rad(rotation.x)).translate(Vector3f(pivot).negate())
        return faces.map { f ->
            Bone.Face(
                f.positions.map { matrix.transformPosition(Vector3f(it)) },
                f.uvs,
                matrix.transformDirection(Vector3f(f.normal)).normalize()
            )
        }
    }

    private fun rad(degrees: Float) = Math.toRadians(degrees.toDouble()).toFloat()

    private fun List<Float>.toVector() = Vector3f(getOrElse(0) { 0f }, getOrElse(1) { 0f }, getOrElse(2) { 0f })

    companion object {
        const val ROOT = "__internal_root__"
    }
}
