/*
 * Shows the lottery screen. Opening it requests the lottery state and claims, and closing it sends
 * a closed notice. While shown, its content re-requests the state every four seconds. The current
 * page is Compose state, changed by the user, by LotteryClientState.requestedPage, or by Escape.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

class LotteryScreen : PlusScreenBase() {
    private var page by mutableStateOf(LotteryPage.Round)

    override fun onOpened() {
        request("lottery.open")
        request("lottery.claims")
    }

    override fun onClosed() {
        request("lottery.closed")
    }

    override fun onEscape(): Boolean {
        // Escape first clears a shown finish together with its roulette, then returns any other
        // page to Round; it returns false only when neither applies.
        if (LotteryClientState.finish != null) { LotteryClientState.finish = null; LotteryClientState.roulette = null; return true }
        if (page != LotteryPage.Round) { page = LotteryPage.Round; return true }
        return false
    }

    @Composable
    override fun content() {
        // Refresh the lottery state every 4 seconds while the screen is shown
        LaunchedEffect(Unit) { while (true) { delay(4_000); request("lottery.open") } }
        val requested = LotteryClientState.requestedPage
        // Consumes a pending page request once, clearing it so it does not repeat; any value other
        // than "claims" opens Round, and the page timer restarts.
        LaunchedEffect(requested) { if (requested != null) { LotteryClientState.requestedPage = null; page = if (requested == "claims") LotteryPage.Claims else LotteryPage.Round; setPageStartedAt(System.currentTimeMillis()) } }
        LotteryContent(page) { page = it; setPageStartedAt(System.currentTimeMillis()) }
    }
}
