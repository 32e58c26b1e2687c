/*
 * Seven theme style constants, in a fixed order with DEFAULT first.
 */
package net.valdator.hud.client.plus

enum class ThemeStyle { DEFAULT, NOIR, BUNKER, PARTY, POKE, SPY, BOARD }
