/*
 * Party screen on PlusScreenBase; closing it is the only point where this class sends a request.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.Composable

/** Экран пати: отрисовка содержимого и отмена режима (pk.cancel) при закрытии. */
class PartyScreen : PlusScreenBase() {

    @Composable
    override fun content() = PartyContent()

    override fun onClosed() {
        // With no party info or no mode, closing sends nothing.
        val mode = PartyClientState.info?.mode ?: return
        partyRequest("pk.cancel") { addProperty("mode", mode) }
    }
}
