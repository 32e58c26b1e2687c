/*
 * Fills an outgoing vote payload by writing the player's "id" under "target".
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class BunkerVotePageSendTarget(private val p: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(send: JsonObject) {
        send.addProperty("target", p.evStr("id"))
    }
}
