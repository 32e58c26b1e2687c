/*
 * File-private set of immutable float parameters plus an integer tone.
 */
package net.valdator.hud.client.plus

private class Piece(
    val x: Float,
    val speed: Float,
    val size: Float,
    val phase: Float,
    val tone: Int,
    val spin: Float,
)
