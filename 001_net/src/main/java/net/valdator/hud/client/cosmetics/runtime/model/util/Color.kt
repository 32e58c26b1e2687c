/*
 * Holds one RGBA colour as four unsigned bytes, each from 0 to 255.
 */
package net.valdator.hud.client.cosmetics.runtime.model.util

/** An 8-bit RGBA colour. */
data class Color(val r: UByte, val g: UByte, val b: UByte, val a: UByte) {
    companion object {
        val TRANSPARENT = Color(0u, 0u, 0u, 0u)
    }
}
