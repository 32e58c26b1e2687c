/*
 * The three possible outcomes of a game: win, loss or still waiting.
 */
package net.valdator.hud.client.plus

enum class ResultKind { Win, Loss, Wait }
