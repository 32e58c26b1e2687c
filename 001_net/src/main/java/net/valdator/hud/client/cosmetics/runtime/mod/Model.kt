package net.valdator.hud.client.cosmetics.runtime.mod

import kotlinx.serialization.Serializable

/** The two player model shapes: wide arms (STEVE) and slim arms (ALEX). */
@Serializable
enum class Model {
    STEVE,
    ALEX
}
