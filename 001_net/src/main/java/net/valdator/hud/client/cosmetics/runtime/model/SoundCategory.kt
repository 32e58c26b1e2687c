/*
 * Lists the sound categories for the cosmetics model, each mapped to a lowercase name for
 * kotlinx.serialization.
 */
package net.valdator.hud.client.cosmetics.runtime.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class SoundCategory {
    /**
     * Encoding writes these lowercase strings rather than the constant names, and decoding any
     * string not listed here fails.
     */
    @SerialName(value = "music")
    MUSIC,

    @SerialName(value = "record")
    RECORD,

    @SerialName(value = "weather")
    WEATHER,

    @SerialName(value = "block")
    BLOCK,

    @SerialName(value = "hostile")
    HOSTILE,

    @SerialName(value = "neutral")
    NEUTRAL,

    @SerialName(value = "player")
    PLAYER,

    @SerialName(value = "ambient")
    AMBIENT,
}
