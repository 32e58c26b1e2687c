/*
 * Holds one cosmetic's descriptive fields, ownership flag and optional asset references; the
 * defaults let callers omit animations, settings, emissive, extra assets and properties.
 */
package net.valdator.hud.client.cosmetics

/**
 * sourceId defaults to the part of id after the first colon, so "a:b:c" gives "b:c", and an id
 * with no colon is kept whole.
 */
data class CosmeticItem(
    val id: String,
    val name: String,
    val description: String,
    val slot: String,
    val category: String,
    val rarity: String,
    val owned: Boolean,
    val thumbnail: CosmeticAsset?,
    val geometry: CosmeticAsset?,
    val texture: CosmeticAsset?,
    val animations: CosmeticAsset? = null,
    val sourceId: String = id.substringAfter(':'),
    val settings: CosmeticAsset? = null,
    val emissive: CosmeticAsset? = null,
    val assets: Map<String, CosmeticAsset> = emptyMap(),
    val propertiesJson: String = "[]"
)
