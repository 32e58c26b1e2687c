/*
 * Writes the person's "id" value into the given payload under "id", as the body for ReviveAction.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class RevivePayloadBuilder(private val person: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(payload: JsonObject) {
        payload.addProperty("id", str(person, "id"))
    }
}
