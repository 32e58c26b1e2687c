/*
 * When invoked, calls EventClient.send with "mafia.h.kill" and a KillPayloadBuilder for the held
 * person.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class KillAction(private val person: JsonObject) : () -> Unit {
    override fun invoke() {
        EventClient.send("mafia.h.kill", KillPayloadBuilder(person))
    }
}
