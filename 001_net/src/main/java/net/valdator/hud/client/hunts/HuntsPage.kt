/*
 * Names the four pages HuntsNav switches between in the hunts window.
 */
package net.valdator.hud.client.hunts

enum class HuntsPage { Hunts, TurnIn, Bingo, Leaders }
