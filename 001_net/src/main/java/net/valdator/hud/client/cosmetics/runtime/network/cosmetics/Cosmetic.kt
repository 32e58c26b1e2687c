package net.valdator.hud.client.cosmetics.runtime.network.cosmetics

import net.valdator.hud.client.cosmetics.runtime.mod.EssentialAsset
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticAssets
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticSlot
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticTier
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.settings.CosmeticProperty
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.settings.CosmeticSetting

/** A cosmetic as the catalogue describes it: what it is, its files and properties, and its shop entry. */
data class Cosmetic(
    val base: CosmeticBase,
    val store: CosmeticStoreInfo,
    /** Ids of the outfits that include it. */
    val outfits: List<String>
) {
    val id: String get() = base.id
    val slot: CosmeticSlot get() = base.slot

    /** The variants it comes in (from its VARIANTS property); empty when it has one look. */
    val variants: List<CosmeticProperty.Variants.Variant>
        get() = base.settings.filterIsInstance<CosmeticProperty.Variants>().firstOrNull()?.data?.variants.orEmpty()

    val defaultVariantName: String? get() = variants.firstOrNull()?.name

    /** The setting that shows it in its default variant, or null without variants. */
    val defaultVariantSetting: CosmeticSetting? get() = defaultVariantName?.let { CosmeticSetting.Variant(id, it) }

    /** Its files for [variant] (null: the common files). */
    fun assets(variant: String?): CosmeticAssets = CosmeticAssets.of(base.assets, variant)
}

data class CosmeticBase(
    val id: String,
    val slot: CosmeticSlot,
    val rarity: CosmeticTier,
    /** The name by language code (en_us…). */
    val displayName: Map<String, String>,
    /** Its files by name (see [CosmeticAssets]). */
    val assets: Map<String, EssentialAsset>,
    val settings: List<CosmeticProperty>
)

/** The cosmetic's shop entry; times are epoch milliseconds. */
data class CosmeticStoreInfo(
    val id: String?,
    val categories: Set<String>,
    val description: String?,
    val addedAt: Long?,
    val updatedAt: Long?,
    val availableSince: Map<String, Long>,
    val selectability: Int
)
