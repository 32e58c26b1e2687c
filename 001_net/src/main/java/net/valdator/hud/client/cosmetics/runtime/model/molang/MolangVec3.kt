/*
 * Wraps three molang expressions and evaluates all of them against one context into a JOML vector;
 * the companion holds constant zero and unit-axis vectors.
 */
package net.valdator.hud.client.cosmetics.runtime.model.molang

import kotlinx.serialization.Serializable
import org.joml.Vector3f

/** Three molang values, as asset files give positions, rotations and scales. */
@Serializable(with = MolangVec3Serializer::class)
data class MolangVec3(val x: Molang, val y: Molang, val z: Molang) {
    /**
     * Evaluates x, then y, then z against the same context, and builds a new Vector3f on each
     * call.
     */
    fun eval(context: MolangContext): Vector3f = Vector3f(x.eval(context), y.eval(context), z.eval(context))

    companion object {
        val ZERO = MolangVec3(Molang.ZERO, Molang.ZERO, Molang.ZERO)
        val UNIT_X = MolangVec3(Molang.ONE, Molang.ZERO, Molang.ZERO)
        val UNIT_Y = MolangVec3(Molang.ZERO, Molang.ONE, Molang.ZERO)
        val UNIT_Z = MolangVec3(Molang.ZERO, Molang.ZERO, Molang.ONE)
    }
}
