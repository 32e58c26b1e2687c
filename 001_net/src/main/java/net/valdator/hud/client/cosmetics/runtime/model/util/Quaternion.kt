/*
 * Represents a rotation as a quaternion and combines rotations by multiplying them. Rotations are
 * built from an axis and an angle, and vectors are turned through JOML's Quaternionf.
 */
package net.valdator.hud.client.cosmetics.runtime.model.util

import dev.folomeev.kotgl.matrix.vectors.Vec3
import dev.folomeev.kotgl.matrix.vectors.Vectors
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** A rotation (unit quaternion). */
data class Quaternion(val x: Float, val y: Float, val z: Float, val w: Float) {
    /**
     * This is the Hamilton product. When rotating a vector, (this * other) applies other first and
     * then this.
     */
    operator fun times(other: Quaternion): Quaternion = Quaternion(
        w * other.x + x * other.w + y * other.z - z * other.y,
        w * other.y - x * other.z + y * other.w + z * other.x,
        w * other.z + x * other.y - y * other.x + z * other.w,
        w * other.w - x * other.x - y * other.y - z * other.z,
    )

    /**
     * Converts the vector to JOML, rotates it there, and copies the result back into a kotgl Vec3.
     */
    fun rotate(v: Vec3): Vec3 = toJoml().transform(Vector3f(v.x, v.y, v.z)).let { Vectors.vec3(it.x, it.y, it.z) }

    fun toJoml(): Quaternionf = Quaternionf(x, y, z, w)

    companion object {
        val identity = Quaternion(0f, 0f, 0f, 1f)

        /** A rotation by [angle] radians about [axis] (normalized here). */
        fun fromAxisAngle(axis: Vec3, angle: Float): Quaternion {
            val length = sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z)
            // A zero-length axis has no direction, so the identity is returned instead of dividing
            // by zero.
            if (length == 0f) return identity
            // Dividing by the length normalizes the axis. For example, an angle of π about (0, 0,
            // 2) gives s = 1 / 2 and so the quaternion (0, 0, 1, 0).
            val s = sin(angle / 2) / length
            return Quaternion(axis.x * s, axis.y * s, axis.z * s, cos(angle / 2))
        }
    }
}
