/*
 * Lists seven skin layers as enum constants, whose ordinals follow declaration order.
 */
package net.valdator.hud.client.cosmetics.runtime.mod.cosmetics

enum class SkinLayer {
    CAPE,
    JACKET,
    LEFT_SLEEVE,
    RIGHT_SLEEVE,
    LEFT_PANTS_LEG,
    RIGHT_PANTS_LEG,
    HAT
}
