package net.valdator.hud.client.cosmetics.runtime.mod

/** A skin by its texture hash, with the model shape it is made for. */
data class Skin(val hash: String, val model: Model)
