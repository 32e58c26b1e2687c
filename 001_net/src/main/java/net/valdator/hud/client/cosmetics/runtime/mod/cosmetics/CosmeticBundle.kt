/*
 * Holds a serializable cosmetic bundle that maps slots to cosmetic ids, keeps setting lists per
 * key and may carry a skin, stored in a nested type that converts to and from the mod's skin type.
 */
package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics

import kotlinx.serialization.Serializable
import net.valdator.hud.client.cosmetics.runtime.mod.Model
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.settings.CosmeticSetting

@Serializable
data class CosmeticBundle(
    val id: String,
    val name: String,
    val tier: CosmeticTier,
    val discountPercent: Float,
    val rotateOnPreview: Boolean = false,
    var skin: Skin? = null,
    val cosmetics: Map<CosmeticSlot, String>,
    val settings: Map<String, List<CosmeticSetting>>,
) {
    /**
     * Of the bundle's properties, only skin is a var, so a bundle's skin can be replaced in place.
     */
    @Serializable
    data class Skin(val hash: String, val model: Model, val name: String? = null) {
        /**
         * Takes hash and model from the mod skin; the name is not read from it and is null unless
         * given.
         */
        constructor(skin: net.valdator.hud.client.cosmetics.runtime.mod.Skin, name: String? = null)
                : this(skin.hash, skin.model, name)

        /**
         * The name is dropped, because the mod skin is built from hash and model alone.
         */
        fun toMod(): net.valdator.hud.client.cosmetics.runtime.mod.Skin {
            return net.valdator.hud.client.cosmetics.runtime.mod.Skin(hash, model)
        }
    }
}
