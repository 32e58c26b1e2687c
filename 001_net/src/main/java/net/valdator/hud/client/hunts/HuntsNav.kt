/*
 * Holds Compose-observable navigation state for the hunts window and routes every page change
 * through one private step that plays a page sound, clears any modal and restamps the page start
 * time. Each public page method enters its page and then asks HuntsClientState for that page's
 * data. turnIn first records its scope and index and resets the selection and source. back unwinds
 * one level: an open modal closes first, any other page returns to the hunts page, and only the
 * hunts page closes the window.
 */
package net.valdator.hud.client.hunts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import net.valdator.hud.client.expedition.UiSounds

/**
 * Navigation state for the Hunts window: the current page
 * (Hunts / TurnIn / Bingo / Leaders), an optional modal, and the
 * turn-in page's target and selection.
 */
class HuntsNav(private val close: () -> Unit) {
    var page by mutableStateOf(HuntsPage.Hunts)
    var mode by mutableStateOf("global")
    /** Scope the open turn-in page targets. */
    var turnTier by mutableStateOf("global")
    /** Index of the hunt the open turn-in page targets. */
    var turnIndex by mutableStateOf(0)
    var selected by mutableStateOf<String?>(null)
    // Reset to "party" on each turn-in entry.
    var source by mutableStateOf("party")
    var modal by mutableStateOf<(@Composable () -> Unit)?>(null)
    @Volatile var pageStartedAt: Long = System.currentTimeMillis()

    private fun enter(next: HuntsPage) {
        UiSounds.play(UiSounds.Kind.PAGE)
        page = next
        modal = null
        pageStartedAt = System.currentTimeMillis()
    }

    fun hunts() { enter(HuntsPage.Hunts); HuntsClientState.request("hunts") }
    fun bingo() { enter(HuntsPage.Bingo); HuntsClientState.request("bingo") }
    fun leaders() { enter(HuntsPage.Leaders); HuntsClientState.request("leaders") }

    fun turnIn(tier: String, index: Int) {
        turnTier = tier
        turnIndex = index
        // Cleared so a pick from an earlier target is not carried over.
        selected = null
        source = "party"
        HuntsClientState.requestCandidates(tier, index)
        enter(HuntsPage.TurnIn)
    }

    fun show(content: @Composable () -> Unit) { UiSounds.play(UiSounds.Kind.TAB); modal = content }
    fun dismiss() { modal = null }

    fun back() {
        when {
            modal != null -> modal = null
            page == HuntsPage.TurnIn -> hunts()
            page != HuntsPage.Hunts -> hunts()
            else -> close()
        }
    }
}
