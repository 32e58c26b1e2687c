/*
 * Supplies stateless helpers that scale the HUD design to fit the framebuffer and pick Russian
 * plural forms.
 */
package net.valdator.hud.client.ui

import kotlin.ranges.coerceAtLeast

/**
 * The result is the smallest of baseDensity and the margin-reduced width and height ratios,
 * floored at 0.18; base 2, a 1000x600 buffer and a 400x300 design give min(2, 2.44, 1.92) = 1.92.
 */
fun fitDensity(
    baseDensity: Float,
    framebufferWidth: Int,
    framebufferHeight: Int,
    designWidth: Float,
    designHeight: Float,
    margin: Float = 24f,
): Float =
    minOf(
        baseDensity,
        (framebufferWidth - margin) / designWidth,
        (framebufferHeight - margin) / designHeight,
    ).coerceAtLeast(0.18f)

/** Russian plural form: [one] for 1, 21, 31…; [few] for 2–4, 22–24…;
 *  [many] for everything else, including 11–14. */
fun pluralRu(count: Long, one: String, few: String, many: String): String {
    // Only the last two digits matter: 112 reduces to 12 and picks many, while 121 reduces to 21
    // and picks one.
    val n = Math.abs(count) % 100L
    return when {
        n in 11L..14L -> many
        n % 10L == 1L -> one
        n % 10L in 2L..4L -> few
        else -> many
    }
}
