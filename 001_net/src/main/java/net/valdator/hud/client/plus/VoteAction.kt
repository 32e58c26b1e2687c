/*
 * When invoked, sends "mafia.vote", with VoteTargetPayload naming the held person as the target.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class VoteAction(private val person: JsonObject) : () -> Unit {
    override fun invoke() {
        EventClient.send("mafia.vote", VoteTargetPayload(person))
    }
}
