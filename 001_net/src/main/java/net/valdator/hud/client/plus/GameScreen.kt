/*
 * Shows whichever game page GameClientState currently holds, and turns Escape and closing into
 * gameRequest calls to the server. onEscape never sets the page itself; it only sends a request
 * and returns true to mark Escape handled, or false to leave it to the base screen.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * The game screen. It shows the page from [GameClientState.page] and moves between pages
 * through `mg.*` requests to the server.
 *
 * Escape navigation: from roulette, rocket and mode it returns to the hub; from setup it returns
 * to the mode page of the same game; every other page uses the default Escape handling.
 */
class GameScreen : PlusScreenBase() {

    override fun onEscape(): Boolean = when (GameClientState.page) {
        GamePage.Roulette, GamePage.Rocket -> { net.valdator.hud.client.plus.gameRequest("mg.hub"); true }
        GamePage.Mode -> { net.valdator.hud.client.plus.gameRequest("mg.hub"); true }
        GamePage.Setup -> {
            // If no setup is loaded, the game id sent is an empty string.
            net.valdator.hud.client.plus.gameRequest("mg.mode") { addProperty("game", GameClientState.setup?.game ?: "") }
            true
        }
        else -> false // default handling
    }

    override fun onClosed() {
        // Tells the server that the game screen was closed.
        net.valdator.hud.client.plus.gameRequest("mg.close")
    }

    /** Shows the current page and restarts the page timer whenever the page changes. */
    @Composable
    override fun content() {
        val page = GameClientState.page
        // Keyed on page, so recompositions of the same page keep its start time.
        LaunchedEffect(page) { pageStartedAt = System.currentTimeMillis() }
        GameContent(page)
    }
}
