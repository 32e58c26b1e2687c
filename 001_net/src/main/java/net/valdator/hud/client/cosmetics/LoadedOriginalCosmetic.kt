/*
 * Holds a network cosmetic entry together with the Bedrock model loaded for it.
 */
package net.valdator.hud.client.cosmetics

import net.valdator.hud.client.cosmetics.runtime.model.BedrockModel
import net.valdator.hud.client.cosmetics.runtime.network.cosmetics.Cosmetic

data class LoadedOriginalCosmetic(
    val cosmetic: Cosmetic,
    val model: BedrockModel
)
