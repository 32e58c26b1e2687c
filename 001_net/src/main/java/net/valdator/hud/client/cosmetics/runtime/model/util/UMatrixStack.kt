package net.valdator.hud.client.cosmetics.runtime.model.util

import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Vector3f
import java.util.ArrayDeque

/** A stack of position matrices (with their normal matrices) that the runtime builds its transforms on. */
class UMatrixStack {
    class Entry(val model: Matrix4f, val normal: Matrix3f) {
        fun copy() = Entry(Matrix4f(model), Matrix3f(normal))
    }

    private val stack = ArrayDeque<Entry>().apply { push(Entry(Matrix4f(), Matrix3f())) }

    fun peek(): Entry = stack.peek()

    fun push() {
        stack.push(peek().copy())
    }

    fun pop() {
        check(stack.size > 1) { "matrix stack underflow" }
        stack.pop()
    }

    inline fun <T> withPush(block: () -> T): T {
        push()
        try {
            return block()
        } finally {
            pop()
        }
    }

    fun translate(x: Float, y: Float, z: Float) {
        peek().model.translate(x, y, z)
    }

    fun scale(x: Float, y: Float, z: Float) {
        val top = peek()
        top.model.scale(x, y, z)
        // Normals take the inverse scale; a uniform scale only flips them when negative.
        if (x == y && y == z) {
            if (x < 0) top.normal.scale(-1f)
        } else {
            top.normal.scale(1 / x, 1 / y, 1 / z)
        }
    }

    fun rotate(rotation: Quaternion) {
        val q = rotation.toJoml()
        peek().model.rotate(q)
        peek().normal.rotate(q)
    }

    /** Rotates by Z, then Y, then X (degrees), the order bones and body parts are posed in. */
    fun rotateZYX(xDegrees: Float, yDegrees: Float, zDegrees: Float) {
        if (xDegrees == 0f && yDegrees == 0f && zDegrees == 0f) return
        val x = Math.toRadians(xDegrees.toDouble()).toFloat()
        val y = Math.toRadians(yDegrees.toDouble()).toFloat()
        val z = Math.toRadians(zDegrees.toDouble()).toFloat()
        peek().model.rotateZYX(z, y, x)
        peek().normal.rotateZYX(z, y, x)
    }

    fun transformPosition(x: Float, y: Float, z: Float): Vector3f = peek().model.transformPosition(x, y, z, Vector3f())

    fun transformNormal(x: Float, y: Float, z: Float): Vector3f = peek().normal.transform(x, y, z, Vector3f()).normalize()
}
