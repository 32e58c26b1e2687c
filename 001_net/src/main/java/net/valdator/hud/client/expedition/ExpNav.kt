/*
 * Holds the expedition screen's page, slot, wizard and modal as Compose state, and moves between
 * pages. Every page switch goes through enter, which plays a sound, clears any modal and resets
 * pageStartedAt. Most openers then request that page's data. back unwinds the modal, then the
 * wizard step, then the page, and calls close only at the root.
 */
package net.valdator.hud.client.expedition

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Navigation + ephemeral UI state. Remembered once at the root and threaded
 * down, parent → child only.
 */
class ExpNav(private val close: () -> Unit) {

    var page by mutableStateOf(ExpPage.Home)

    var slotIndex by mutableIntStateOf(0)

    val wizard = WizardState()

    /** A modal overlay composable, or null. A lambda lets each opener pass
     *  exactly its own data. */
    var modal: (@Composable () -> Unit)? by mutableStateOf(null)

    /** Reset on every page or step change. */
    @Volatile var pageStartedAt: Long = System.currentTimeMillis()

    var settleHold by mutableStateOf(false)

    private fun enter(next: ExpPage) {
        UiSounds.play(UiSounds.Kind.PAGE)
        page = next; modal = null
        pageStartedAt = System.currentTimeMillis()
        // Leaving the wizard by any route clears the launching lockout. startWizard keeps whatever
        // value reset left, because it enters Wizard.
        if (next != ExpPage.Wizard) wizard.launching = false
    }

    fun home() {
        enter(ExpPage.Home)
        // Always pull fresh data on entering the home page.
        ExpeditionClientState.request("home")
    }

    fun openSlot(index: Int) {
        // slotIndex is set before enter so the Slot page reads the new index, and the same index
        // is sent with the request.
        slotIndex = index
        // The result of a settle belongs to the slot it was shown on.
        settleHold = false
        enter(ExpPage.Slot)
        ExpeditionClientState.request("slot", "index" to index)
    }

    fun startWizard(slot: Int) {
        wizard.reset(slot)
        enter(ExpPage.Wizard)
    }

    fun step(value: Int) {
        // Changes the step without enter, so no sound plays and the page stays Wizard, but the
        // modal and the timer still reset.
        wizard.step = value; modal = null; pageStartedAt = System.currentTimeMillis()
    }

    fun contracts() { enter(ExpPage.Contracts); ExpeditionClientState.request("contracts") }
    fun rankings() { enter(ExpPage.Rankings); ExpeditionClientState.request("rankings") }
    fun encounters() { enter(ExpPage.Encounters); ExpeditionClientState.request("encounters") }
    fun supplies() = enter(ExpPage.Supplies)
    fun help() = enter(ExpPage.Help)

    /** Open a modal whose content the caller supplies. */
    fun show(content: @Composable () -> Unit) { modal = content }

    fun dismiss() { modal = null }

    /** Back: modal first, then the previous wizard step, then home, then
     *  actually close. Ignored while the wizard is launching. */
    fun back() {
        when {
            modal != null -> modal = null
            page == ExpPage.Wizard && wizard.launching -> { /* lockout holds */ }
            // At step 2, back goes to step 1. At step 0 it falls through to home().
            page == ExpPage.Wizard && wizard.step > 0 -> step(wizard.step - 1)
            page != ExpPage.Home -> home()
            else -> close()
        }
    }

    /** True on the home page with no modal open. */
    fun atRoot(): Boolean = page == ExpPage.Home && modal == null
}
