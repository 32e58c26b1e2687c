/*
 * Holds one worn cosmetic's choice, either a variant name or a side, and converts it to and from a
 * JSON object by hand. The serializer reads "type" to choose the subclass and takes the payload
 * from "data". It casts to the JSON decoder and encoder, so it works only with the JSON format.
 */
package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.settings

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import net.valdator.hud.client.cosmetics.runtime.model.Side as ModelSide

/**
 * A choice made for one worn cosmetic, written as `{"type": "VARIANT", "cosmetic": "<id>", "data": {…}}`:
 * the variant it is shown in, or the side it is worn on.
 */
@Serializable(with = CosmeticSetting.TheSerializer::class)
sealed class CosmeticSetting {
    abstract val cosmeticId: String

    data class Variant(override val cosmeticId: String, val variant: String) : CosmeticSetting()

    data class Side(override val cosmeticId: String, val side: ModelSide) : CosmeticSetting()

    object TheSerializer : KSerializer<CosmeticSetting> {
        /** Lets a decoder find this serializer for settings named only by their type. */
        val module = SerializersModule { contextual(TheSerializer) }

        /**
         * The shape is free-form JSON, so the descriptor is taken from JsonElement instead of
         * describing fields.
         */
        override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

        override fun deserialize(decoder: Decoder): CosmeticSetting {
            // Any input that is not an object, such as an array or a string, is rejected here.
            val element = (decoder as JsonDecoder).decodeJsonElement() as? JsonObject
                ?: throw SerializationException("A cosmetic setting is an object")
            // The cosmetic id is checked before the type, so a setting without one fails with "No
            // cosmetic" whatever its type.
            val cosmetic = element["cosmetic"]?.jsonPrimitive?.content ?: throw SerializationException("No cosmetic")
            // A missing or non-object "data" is read as empty, so the error then names the missing
            // field ("No variant" or "No side").
            val data = element["data"] as? JsonObject ?: JsonObject(emptyMap())
            // A missing type is reported as "Unknown cosmetic setting null". An unknown side name
            // makes valueOf throw IllegalArgumentException, not SerializationException.
            return when (val type = element["type"]?.jsonPrimitive?.content) {
                "VARIANT" -> Variant(cosmetic, data["variant"]?.jsonPrimitive?.content ?: throw SerializationException("No variant"))
                "SIDE" -> Side(cosmetic, ModelSide.valueOf(data["side"]?.jsonPrimitive?.content ?: throw SerializationException("No side")))
                else -> throw SerializationException("Unknown cosmetic setting $type")
            }
        }

        override fun serialize(encoder: Encoder, value: CosmeticSetting) {
            (encoder as JsonEncoder).encodeJsonElement(buildJsonObject {
                // Keys are written as cosmetic, type, then data. For example, Variant("hat",
                // "red") becomes {"cosmetic":"hat","type":"VARIANT","data":{"variant":"red"}}.
                put("cosmetic", value.cosmeticId)
                // The when has no else branch, since it covers both subclasses of the sealed
                // class.
                when (value) {
                    is Variant -> {
                        put("type", "VARIANT")
                        put("data", buildJsonObject { put("variant", value.variant) })
                    }
                    is Side -> {
                        put("type", "SIDE")
                        // The side is written by its enum name, which is the form that valueOf
                        // expects when it is read back.
                        put("data", buildJsonObject { put("side", value.side.name) })
                    }
                }
            })
        }
    }
}
