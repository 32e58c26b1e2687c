/*
 * Holds a slot id kept as trimmed upper-case text, so data-class equality treats " head " and
 * "HEAD" as the same slot. The private constructor leaves `of` and EMOTE as the only ways to make
 * one, and the serializer reads through `of`.
 */
package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Where a cosmetic is worn (HEAD, BACK, WINGS, EMOTE…), by upper-case name; written as that name. */
@Serializable(with = CosmeticSlot.TheSerializer::class)
data class CosmeticSlot private constructor(val id: String) {
    override fun toString(): String = id

    object TheSerializer : KSerializer<CosmeticSlot> {
        override val descriptor = PrimitiveSerialDescriptor("CosmeticSlot", PrimitiveKind.STRING)
        /**
         * Decoded names pass through `of`, so stored "back" reads back as BACK.
         */
        override fun deserialize(decoder: Decoder): CosmeticSlot = of(decoder.decodeString())
        override fun serialize(encoder: Encoder, value: CosmeticSlot) = encoder.encodeString(value.id)
    }

    companion object {
        val EMOTE = CosmeticSlot("EMOTE")

        /**
         * For example, of("  wings ") gives the id "WINGS".
         */
        fun of(id: String): CosmeticSlot = CosmeticSlot(id.trim().uppercase())
    }
}
