package net.valdator.hud.client.cosmetics.runtime.model.util

import net.valdator.hud.client.cosmetics.runtime.cosmetics.WearablesManager
import net.valdator.hud.client.cosmetics.runtime.model.EnumPart
import net.valdator.hud.client.cosmetics.runtime.model.ModelAnimationState
import net.valdator.hud.client.cosmetics.runtime.model.backend.PlayerPose
import net.valdator.hud.client.cosmetics.runtime.model.molang.MolangQueryEntity
import java.util.EnumMap

/**
 * Puts the cosmetics' animations of body parts on the wearer's pose. A part an animation moves takes the
 * animated pose (its resting pivot moved and turned by the animation) in place of the game's pose; the
 * change eases in over [BLEND_SECONDS] of the wearer's clock when the animation starts, and back out from its
 * last animated pose when it stops.
 */
class PlayerPoseManager(private val entity: MolangQueryEntity) {
    private val weights = EnumMap<EnumPart, Float>(EnumPart::class.java)
    private val lastTargets = EnumMap<EnumPart, PlayerPose.Part>(EnumPart::class.java)
    private var lastTime = Float.NaN

    /** Moves each part's weight toward 1 while an animation moves it and toward 0 once none does. */
    fun update(manager: WearablesManager) {
        val now = entity.lifeTime
        val step = if (lastTime.isNaN()) 0f else (now - lastTime).coerceIn(0f, MAX_STEP) / BLEND_SECONDS
        lastTime = now
        val animated = manager.animatedParts()
        for (part in EnumPart.entries) {
            val offsets = animated[part]
            val weight = weights[part] ?: 0f
            val next = if (offsets != null) minOf(1f, weight + step) else maxOf(0f, weight - step)
            if (offsets != null) lastTargets[part] = target(part, offsets)
            if (next == 0f && offsets == null) {
                weights.remove(part)
                lastTargets.remove(part)
            } else {
                weights[part] = next
            }
        }
    }

    /** [pose] with the animated parts moved toward their animated pose by their weight. */
    fun computePose(manager: WearablesManager, pose: PlayerPose): PlayerPose {
        if (weights.isEmpty()) return pose
        val animated = manager.animatedParts()
        var result = pose
        for ((part, weight) in weights) {
            val target = animated[part]?.let { target(part, it) } ?: lastTargets[part] ?: continue
            result = result.with(part, pose[part].lerp(target, weight))
        }
        return result
    }

    /**
     * The part at rest moved by the animation. Animations are in bedrock's y-up space (degrees, pixels), the
     * pose in the game's y-down space (radians), so y offsets and x and z turns change sign.
     */
    private fun target(part: EnumPart, offsets: ModelAnimationState.BoneOffsets): PlayerPose.Part {
        val rest = NEUTRAL[part]
        return PlayerPose.Part(
            rest.pivotX + offsets.position.x,
            rest.pivotY - offsets.position.y,
            rest.pivotZ + offsets.position.z,
            -rad(offsets.rotation.x),
            rad(offsets.rotation.y),
            -rad(offsets.rotation.z),
        )
    }

    private fun rad(degrees: Float) = Math.toRadians(degrees.toDouble()).toFloat()

    companion object {
        const val BLEND_SECONDS = 0.2f
        private const val MAX_STEP = 0.1f
        private val NEUTRAL = PlayerPose.neutral()
    }
}
