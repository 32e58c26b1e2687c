/*
 * Writes the chosen person's "id" under the key "target", not under "id" as the other payload
 * builders do.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class VoteTargetPayload(private val person: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(payload: JsonObject) {
        payload.addProperty("target", str(person, "id"))
    }
}
