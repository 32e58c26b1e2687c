package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A property a cosmetic declares (in its settings file or the manifest's `properties`), such as its colour
 * variants: `{"type": "VARIANTS", "id": "variants", "data": {"variants": [{"name": "red", "color": 16711680}]}}`.
 */
@Serializable
sealed class CosmeticProperty {
    abstract val id: String

    /** The variants a cosmetic comes in; the first is its default. */
    @Serializable
    @SerialName("VARIANTS")
    data class Variants(override val id: String = "variants", val data: Data) : CosmeticProperty() {
        @Serializable
        data class Variant(val name: String, val color: Int = 0xFFFFFF)

        @Serializable
        data class Data(val variants: List<Variant> = emptyList())
    }

    companion object {
        private val json = Json { ignoreUnknownKeys = true; classDiscriminator = "type" }

        /** The properties of a JSON array; entries of a type this client does not know are left out. */
        fun fromJsonArray(text: String): List<CosmeticProperty> {
            val array = json.parseToJsonElement(text) as? JsonArray ?: return emptyList()
            return array.filter { (it as? JsonObject)?.get("type")?.jsonPrimitive?.content in KNOWN }
                .map { json.decodeFromJsonElement(serializer(), it) }
        }

        private val KNOWN = setOf("VARIANTS")
    }
}
