package net.valdator.hud.client.cosmetics.runtime.mod

/** A downloadable file of a cosmetic: where it is and its SHA-256 (hex). */
data class EssentialAsset(val url: String, val checksum: String)
