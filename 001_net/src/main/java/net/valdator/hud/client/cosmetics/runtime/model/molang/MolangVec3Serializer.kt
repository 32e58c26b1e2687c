/*
 * Converts MolangVec3 values to and from JSON in three shapes: an array of Molang values, an axis
 * letter naming a unit vector, or one Molang value used for all three components. Decoding works
 * only through a JsonDecoder, since deserialize casts to it and decodes the element again with the
 * same Json instance. serialize writes the most compact shape that reads back to an equal vector.
 */
package net.valdator.hud.client.cosmetics.runtime.model.molang

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

object MolangVec3Serializer : KSerializer<MolangVec3> {
    /**
     * Shared by array decoding and three-component encoding.
     */
    private val listSerializer = ListSerializer(Molang.serializer())

    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): MolangVec3 {
        val jsonDecoder = decoder as JsonDecoder
        val el = jsonDecoder.decodeJsonElement()
        return if (el is JsonArray) {
            val list = decoder.json.decodeFromJsonElement(listSerializer, el)
            // Missing trailing components repeat the previous one
            val x = list.first()
            // An empty array makes first() throw; [a] gives (a, a, a) and [a, b] gives (a, b, b).
            val y = list.getOrNull(1) ?: x
            val z = list.getOrNull(2) ?: y
            MolangVec3(x, y, z)
        } else if (el is JsonPrimitive) {
            // Axis letters are checked before Molang parsing, so "x" becomes a unit vector rather
            // than an expression.
            when (el.content) {
                "x" -> return MolangVec3.UNIT_X
                "y" -> return MolangVec3.UNIT_Y
                "z" -> return MolangVec3.UNIT_Z
            }

            val m = decoder.json.decodeFromJsonElement(Molang.serializer(), el)
            MolangVec3(m, m, m)
        } else {
            throw SerializationException("Expected array or primitive, got $el")
        }
    }

    override fun serialize(encoder: Encoder, value: MolangVec3) {
        if (value == MolangVec3.UNIT_X) {
            encoder.encodeString("x")
            return
        }

        if (value == MolangVec3.UNIT_Y) {
            encoder.encodeString("y")
            return
        }

        if (value == MolangVec3.UNIT_Z) {
            encoder.encodeString("z")
            return
        }

        // Equal components collapse to one value, which deserialize spreads back to all three.
        if (value.x == value.y && value.y == value.z) {
            encoder.encodeSerializableValue(Molang.serializer(), value.x)
        } else {
            encoder.encodeSerializableValue(listSerializer, listOf(value.x, value.y, value.z))
        }
    }
}
