/*
 * Describes one downloadable cosmetic file: its URL, expected checksum and byte size.
 */
package net.valdator.hud.client.cosmetics

data class CosmeticAsset(
    val url: String,
    val sha256: String = "",
    val size: Long = 0L,
)
