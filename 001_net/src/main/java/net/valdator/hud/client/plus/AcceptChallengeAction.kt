/*
 * When invoked as a no-argument callback, sends a gym.accept message carrying the stored
 * challenge's id.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

class AcceptChallengeAction(private val challenge: JsonObject) : () -> Unit {
    override fun invoke() {
        GymClient.send("gym.accept") { addProperty("id", str(challenge, "id")) }
    }
}
