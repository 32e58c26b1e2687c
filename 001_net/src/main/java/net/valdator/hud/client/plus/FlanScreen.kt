/*
 * Claim screen that draws FlanContent; Escape on a Claim page steps back to the hub.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.Composable

class FlanScreen : PlusScreenBase() {

    override fun onEscape(): Boolean {
        if (FlanClientState.page == FlanPage.Claim) {
            FlanClientState.backToHub()
            // True marks Escape handled; on Hub, false leaves it to PlusScreenBase.
            return true
        }
        return false
    }

    @Composable
    override fun content() {
        FlanContent()
    }
}
