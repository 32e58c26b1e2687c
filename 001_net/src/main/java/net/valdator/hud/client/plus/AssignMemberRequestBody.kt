/*
 * Fills a request body with the person's "id" under "player" and the fixed role "MEMBER".
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class AssignMemberRequestBody(private val person: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(send: JsonObject) {
        send.addProperty("player", person.str("id"))
        send.addProperty("role", "MEMBER")
    }
}
