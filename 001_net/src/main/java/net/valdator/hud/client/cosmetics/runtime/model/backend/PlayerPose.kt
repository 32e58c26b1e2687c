package net.valdator.hud.client.cosmetics.runtime.model.backend

import net.valdator.hud.client.cosmetics.runtime.model.EnumPart

/**
 * The pose of the player's six body parts as the game's model holds it: pivots in model pixels (y down,
 * 0 at the neck), rotations in radians applied Z, then Y, then X.
 */
data class PlayerPose(
    val head: Part,
    val body: Part,
    val rightArm: Part,
    val leftArm: Part,
    val rightLeg: Part,
    val leftLeg: Part
) {
    data class Part(
        val pivotX: Float,
        val pivotY: Float,
        val pivotZ: Float,
        val rotateAngleX: Float,
        val rotateAngleY: Float,
        val rotateAngleZ: Float
    ) {
        /** This part moved toward [other] by [t] (0 keeps this, 1 gives [other]). */
        fun lerp(other: Part, t: Float) = Part(
            pivotX + (other.pivotX - pivotX) * t,
            pivotY + (other.pivotY - pivotY) * t,
            pivotZ + (other.pivotZ - pivotZ) * t,
            rotateAngleX + (other.rotateAngleX - rotateAngleX) * t,
            rotateAngleY + (other.rotateAngleY - rotateAngleY) * t,
            rotateAngleZ + (other.rotateAngleZ - rotateAngleZ) * t,
        )
    }

    operator fun get(part: EnumPart): Part = when (part) {
        EnumPart.HEAD -> head
        EnumPart.BODY -> body
        EnumPart.RIGHT_ARM -> rightArm
        EnumPart.LEFT_ARM -> leftArm
        EnumPart.RIGHT_LEG -> rightLeg
        EnumPart.LEFT_LEG -> leftLeg
    }

    fun with(part: EnumPart, value: Part): PlayerPose = when (part) {
        EnumPart.HEAD -> copy(head = value)
        EnumPart.BODY -> copy(body = value)
        EnumPart.RIGHT_ARM -> copy(rightArm = value)
        EnumPart.LEFT_ARM -> copy(leftArm = value)
        EnumPart.RIGHT_LEG -> copy(rightLeg = value)
        EnumPart.LEFT_LEG -> copy(leftLeg = value)
    }

    companion object {
        /** Standing straight: the parts at their resting pivots, nothing turned. */
        fun neutral() = PlayerPose(
            head = Part(0f, 0f, 0f, 0f, 0f, 0f),
            body = Part(0f, 0f, 0f, 0f, 0f, 0f),
            rightArm = Part(-5f, 2f, 0f, 0f, 0f, 0f),
            leftArm = Part(5f, 2f, 0f, 0f, 0f, 0f),
            rightLeg = Part(-1.9f, 12f, 0f, 0f, 0f, 0f),
            leftLeg = Part(1.9f, 12f, 0f, 0f, 0f, 0f),
        )
    }
}
