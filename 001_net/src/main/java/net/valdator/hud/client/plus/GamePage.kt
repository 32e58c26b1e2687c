/*
 * Every page the game screen can show, starting with Hub and Mode.
 */
package net.valdator.hud.client.plus

enum class GamePage {
    Hub,
    Mode,
    Wordle, Memory, Voltorb, Setup, Pick, Quiz, Roulette, Rocket, Exchange,
    Shop, Event, Leaders, Challenge,
}
