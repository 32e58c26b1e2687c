/*
 * When invoked as a no-argument callback, sends a gym.reject message carrying the stored
 * challenge's id.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

class RejectChallengeAction(private val challenge: JsonObject) : () -> Unit {
    override fun invoke() {
        GymClient.send("gym.reject") { addProperty("id", str(challenge, "id")) }
    }
}
