package net.valdator.hud.client.cosmetics.runtime.model

/** The side a one-sided cosmetic (a shoulder pet, say) is worn on. */
enum class Side {
    LEFT,
    RIGHT
}
