/*
 * Sends a gym.challenge message naming the defender by the person's id, with screen.detailType as
 * the type, read at invocation rather than construction.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

class ChallengeAction(private val screen: GymScreen, private val person: JsonObject) : () -> Unit {
    override fun invoke() {
        GymClient.send("gym.challenge") {
            addProperty("type", screen.detailType)
            addProperty("defender", str(person, "id"))
        }
    }
}
