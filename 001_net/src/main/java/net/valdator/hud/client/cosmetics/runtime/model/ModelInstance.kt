package net.valdator.hud.client.cosmetics.runtime.model

import dev.folomeev.kotgl.matrix.vectors.Vec3
import dev.folomeev.kotgl.matrix.vectors.Vectors
import net.valdator.hud.client.cosmetics.runtime.cosmetics.events.AnimationTarget
import net.valdator.hud.client.cosmetics.runtime.cosmetics.state.EssentialAnimationSystem
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticSlot
import net.valdator.hud.client.cosmetics.runtime.model.backend.PlayerPose
import net.valdator.hud.client.cosmetics.runtime.model.backend.RenderBackend
import net.valdator.hud.client.cosmetics.runtime.model.light.Light
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangQueryEntity
import net.valdator.hud.client.cosmetics.runtime.model.util.UMatrixStack
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Vector3f
import kotlin.random.Random

/**
 * One model worn by one wearer: its animation state and triggers, its locators in the world, and its bones
 * posed and drawn. Bones named after a body part follow the wearer's pose of that part; their animations
 * move the wearer's part instead (through the pose), when the targets let animations move the player.
 */
class ModelInstance(
    val model: BedrockModel,
    private val entity: MolangQueryEntity,
    slot: CosmeticSlot,
    private val targets: Set<AnimationTarget>,
    random: Random,
    onAnimation: (String) -> Unit
) {
    /** A locator of a bone: the bone's point carried along with the wearer's position and turn. */
    class BoneLocator(private val parent: ParticleSystem.Locator) : ParticleSystem.Locator {
        /** The point in model pixels (y up from the feet), as last posed. */
        var local = Vector3f()

        override fun getParent(): ParticleSystem.Locator = parent
        override fun isValid(): Boolean = parent.isValid()
        override fun getRotation() = parent.getRotation()
        override fun getVelocity(): Vec3 = parent.getVelocity()
        override fun isVisible(): Boolean = parent.isVisible()

        override fun getPosition(): Vec3 {
            // The model faces the other way from the world (x mirrored), and model pixels are 1/16 block.
            val offset = parent.getRotation().rotate(Vectors.vec3(-local.x / 16, local.y / 16, local.z / 16))
            val origin = parent.getPosition()
            return Vectors.vec3(origin.x + offset.x, origin.y + offset.y, origin.z + offset.z)
        }
    }

    private val locatorBones: Map<String, Pair<Bone, Vector3f>> =
        model.bones.flatMap { bone -> bone.locators.map { (name, point) -> name to (bone to point) } }.toMap()
    val locators: Map<String, BoneLocator> = locatorBones.mapValues { BoneLocator(entity.locator) }
    val animationState = ModelAnimationState(model, entity, random) { name -> name?.let(locators::get) ?: entity.locator }
    val essentialAnimationSystem = EssentialAnimationSystem(model, animationState, slot, random, onAnimation)

    private val movesPlayer = AnimationTarget.movesPlayer(targets)
    private val movesSelf = AnimationTarget.movesSelf(targets)

    /** What this model's animations do to the wearer's body parts now. */
    fun partOffsets(): Map<EnumPart, ModelAnimationState.BoneOffsets> {
        if (!movesPlayer) return emptyMap()
        return model.bones.byPart.mapNotNull { (part, bone) -> animationState.boneOffsets(bone)?.let { part to it } }.toMap()
    }

    /** Emits the model's faces (and its glowing layer) posed for [pose]; without a texture the skin is used. */
    fun render(matrixStack: UMatrixStack, buffer: RenderBackend.CommandBuffer, pose: PlayerPose, light: Light, skin: RenderBackend.Texture) {
        val texture = model.texture ?: skin
        val matrices = boneMatrices(pose)
        val base = matrixStack.peek()
        for (bone in model.bones) {
            if (bone.faces.isEmpty()) continue
            val boneMatrix = matrices.getValue(bone)
            val matrix = Matrix4f(base.model).mul(boneMatrix)
            val normalMatrix = Matrix3f(base.normal).mul(boneMatrix.normal(Matrix3f()))
            for (face in bone.faces) {
                val positions = face.positions.map { matrix.transformPosition(Vector3f(it)) }
                val normal = normalMatrix.transform(Vector3f(face.normal)).normalize()
                buffer.add(RenderBackend.Quad(texture, positions, face.uvs, normal, -1, light))
                model.emissive?.let { buffer.add(RenderBackend.Quad(it, positions, face.uvs, normal, -1, Light.FULL_BRIGHT)) }
            }
        }
    }

    /** Moves the locators to where [pose] puts their bones. */
    fun updateLocators(pose: PlayerPose) {
        if (locators.isEmpty()) return
        val matrices = boneMatrices(pose)
        for ((name, locator) in locators) {
            val (bone, point) = locatorBones.getValue(name)
            locator.local = matrices.getValue(bone).transformPosition(Vector3f(point))
        }
    }

    /** Each bone's transform in model pixels (y up from the feet). */
    private fun boneMatrices(pose: PlayerPose): Map<Bone, Matrix4f> {
        val result = HashMap<Bone, Matrix4f>()
        fun visit(bone: Bone, parent: Matrix4f) {
            val matrix = Matrix4f(parent)
            val part = bone.part
            if (part != null) {
                // Follows the body part: its pivot moved to where the pose has it, turned as the pose turns
                // it (the pose is in the game's y-down space, so x and z turns change sign here).
                val p = pose[part]
                matrix.identity().translate(p.pivotX, PIVOT_HEIGHT - p.pivotY, p.pivotZ)
                    .rotateZYX(-p.rotateAngleZ, p.rotateAngleY, -p.rotateAngleX)
                rotateDegrees(matrix, bone.rotation)
                if (!movesPlayer && movesSelf) animationState.boneOffsets(bone)?.let { animate(matrix, it) }
                matrix.translate(-bone.pivot.x, -bone.pivot.y, -bone.pivot.z)
            } else {
                val offsets = if (movesSelf) animationState.boneOffsets(bone) else null
                matrix.translate(bone.pivot)
                rotateDegrees(matrix, bone.rotation)
                offsets?.let { animate(matrix, it) }
                matrix.translate(-bone.pivot.x, -bone.pivot.y, -bone.pivot.z)
            }
            result[bone] = matrix
            bone.children.forEach { visit(it, matrix) }
        }
        visit(model.bones.root, Matrix4f())
        return result
    }

    /** Applies an animation's offset, turn and scale about the bone's pivot. */
    private fun animate(matrix: Matrix4f, offsets: ModelAnimationState.BoneOffsets) {
        matrix.translate(offsets.position)
        rotateDegrees(matrix, offsets.rotation)
        matrix.scale(offsets.scale)
    }

    private fun rotateDegrees(matrix: Matrix4f, degrees: Vector3f) {
        if (degrees.lengthSquared() == 0f) return
        matrix.rotateZYX(rad(degrees.z), rad(degrees.y), rad(degrees.x))
    }

    private fun rad(degrees: Float) = Math.toRadians(degrees.toDouble()).toFloat()

    companion object {
        /** Height of the neck in model pixels: where the game's y-down body space starts. */
        const val PIVOT_HEIGHT = 24f
    }
}
