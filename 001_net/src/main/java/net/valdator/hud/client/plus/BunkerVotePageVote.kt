/*
 * Sends a "bunker.vote" event whose payload carries this player's id as target.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class BunkerVotePageVote(private val p: JsonObject) : () -> Unit {
    override fun invoke() {
        EventClient.send("bunker.vote", BunkerVotePageSendTarget(p))
    }
}
