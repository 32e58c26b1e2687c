/*
 * Holds four float values for a single spark: phase, angle, period and radius.
 */
package net.valdator.hud.client.dailyonline

internal data class Spark(
    val phase: Float,
    val angle: Float,
    val period: Float,
    val radius: Float,
)
