/*
 * Stores a width by height grid of colours in one array, row by row, with every pixel starting
 * transparent. Reads and writes both go through a bounds-checked index.
 */
package net.valdator.hud.client.cosmetics.runtime.util.image.bitmap

import net.valdator.hud.client.cosmetics.runtime.model.util.Color

/** A width x height grid of colours, transparent until set. */
class Bitmap private constructor(val width: Int, val height: Int, private val pixels: Array<Color>) {
    operator fun get(x: Int, y: Int): Color = pixels[index(x, y)]

    operator fun set(x: Int, y: Int, color: Color) {
        pixels[index(x, y)] = color
    }

    /**
     * The copied array holds the same immutable Color values, so later writes to one bitmap do not
     * show in the other.
     */
    fun copy(): Bitmap = Bitmap(width, height, pixels.copyOf())

    private fun index(x: Int, y: Int): Int {
        // Coordinates outside the grid throw, so an overly large x never wraps into the next row.
        require(x in 0 until width && y in 0 until height) { "($x, $y) outside of ${width}x$height" }
        // For example, in a bitmap 4 pixels wide, (1, 2) maps to index 2 * 4 + 1 = 9.
        return y * width + x
    }

    companion object {
        fun ofSize(width: Int, height: Int): Bitmap = Bitmap(width, height, Array(width * height) { Color.TRANSPARENT })
    }
}
