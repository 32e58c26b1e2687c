/*
 * When invoked as a no-argument callback, sends a gym.cancel message carrying the stored
 * challenge's id.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

class CancelChallengeAction(private val challenge: JsonObject) : () -> Unit {
    override fun invoke() {
        GymClient.send("gym.cancel") { addProperty("id", str(challenge, "id")) }
    }
}
