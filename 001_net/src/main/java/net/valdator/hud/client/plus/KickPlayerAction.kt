/*
 * Sends "gym.m.kick" through GymClient, with KickRequestBody filling the body for person.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class KickPlayerAction(private val person: JsonObject) : () -> Unit {
    override fun invoke() {
        GymClient.send("gym.m.kick", KickRequestBody(person))
    }
}
