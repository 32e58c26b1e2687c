package net.valdator.hud.client.cosmetics.runtime.model.light

/** A packed light value as the game uses it: block light in the low 16 bits, sky light in the high 16. */
data class Light(val value: UInt) {
    companion object {
        val FULL_BRIGHT = Light(0x00F000F0u)
    }
}
