/*
 * When invoked, sends the "mafia.h.revive" event, with RevivePayloadBuilder adding the person's id
 * to its payload.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class ReviveAction(private val person: JsonObject) : () -> Unit {
    override fun invoke() {
        EventClient.send("mafia.h.revive", RevivePayloadBuilder(person))
    }
}
