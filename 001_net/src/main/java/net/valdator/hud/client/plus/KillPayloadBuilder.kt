/*
 * Fills an outgoing payload object by writing the person's "id" value under the key "id".
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class KillPayloadBuilder(private val person: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(payload: JsonObject) {
        payload.addProperty("id", str(person, "id"))
    }
}
