package net.valdator.hud.client.cosmetics.runtime.cosmetics

import net.valdator.hud.client.cosmetics.runtime.cosmetics.skinmask.SkinMask
import net.valdator.hud.client.cosmetics.runtime.mod.Model
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.CosmeticSlot
import net.valdator.hud.client.cosmetics.runtime.mod.cosmetics.settings.CosmeticSetting
import net.valdator.hud.client.cosmetics.runtime.model.BedrockModel
import net.valdator.hud.client.cosmetics.runtime.network.cosmetics.Cosmetic

/** What one wearer has on: the cosmetics by slot with their settings, and the model loaded for each. */
data class CosmeticsState(
    val skinModel: Model,
    val cosmetics: Map<CosmeticSlot, EquippedCosmetic>,
    val bedrockModels: Map<Cosmetic, BedrockModel>,
    val armor: ArmorSlots
) {
    /** The skin mask of everything worn together (a model's mask for the side it is worn on, else its own). */
    val skinMask: SkinMask? by lazy {
        SkinMask.merge(bedrockModels.mapNotNull { (cosmetic, model) -> model.sidedMasks[sideOf(cosmetic)] ?: model.sidedMasks[null] })
    }

    private fun sideOf(cosmetic: Cosmetic) = cosmetics.values.firstOrNull { it.cosmetic == cosmetic }
        ?.settings?.filterIsInstance<CosmeticSetting.Side>()?.firstOrNull()?.side

    companion object {
        val EMPTY = CosmeticsState(Model.STEVE, emptyMap(), emptyMap(), ArmorSlots(0))
    }
}

/** A cosmetic as worn, with the settings chosen for it. */
data class EquippedCosmetic(val cosmetic: Cosmetic, val settings: List<CosmeticSetting>)

/** The armour slots the wearer has filled, one bit each (feet, legs, chest, head). */
data class ArmorSlots(val bits: Int)
