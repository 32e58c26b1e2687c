/*
 * Writes the person's "id" into a request body under the "player" key.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class KickRequestBody(private val person: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(send: JsonObject) {
        send.addProperty("player", person.str("id"))
    }
}
