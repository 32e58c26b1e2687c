/*
 * Adapts menuGuideContentSay into a (Boolean, String) callback with the counter and toast states
 * already bound, so callers pass only the flag and the message.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.MutableState

internal class MenuGuideSayReference(
    private val counterDelegate: MutableState<Int>,
    private val toastDelegate: MutableState<PlusToast?>,
) : (Boolean, String) -> Unit {
    override fun invoke(p1: Boolean, p2: String) {
        menuGuideContentSay(counterDelegate, toastDelegate, p1, p2)
    }
}
