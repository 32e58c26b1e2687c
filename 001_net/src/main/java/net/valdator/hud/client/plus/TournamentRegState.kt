/*
 * Defines one top-level string constant that is shared across this package.
 */
package net.valdator.hud.client.plus

const val TOURNAMENT_COMMAND = "turik"
