/*
 * Sends "gym.m.assign" through GymClient, using AssignDeputyRequestBody to make person a deputy.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class AssignDeputyAction(private val person: JsonObject) : () -> Unit {
    override fun invoke() {
        GymClient.send("gym.m.assign", AssignDeputyRequestBody(person))
    }
}
