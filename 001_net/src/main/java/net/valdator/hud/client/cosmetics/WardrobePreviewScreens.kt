package net.valdator.hud.client.cosmetics

import net.minecraft.class_310
import net.valdator.hud.client.prefix.PrefixScreen

/**
 * The screens that preview the local player's look: while one is open, the player is drawn with the previewed
 * loadout (and no emote), its cape is hidden and cosmetics show even when they are switched off.
 */
object WardrobePreviewScreens {
    @JvmStatic
    fun isActive(): Boolean = class_310.method_1551().field_1755.let { it is WardrobeScreen || it is PrefixScreen }
}
