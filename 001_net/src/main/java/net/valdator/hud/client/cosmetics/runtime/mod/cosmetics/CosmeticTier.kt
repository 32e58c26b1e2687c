/*
 * Lists the cosmetic tiers as a serializable enum, each constant's ordinal set by its declaration
 * order.
 */
package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics

import kotlinx.serialization.Serializable

/**
 * By default, kotlinx.serialization encodes each constant by its name.
 */
@Serializable
enum class CosmeticTier {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC,
    LEGENDARY
}
