/*
 * Puts the role's "id" into the payload under "id", as the body of the role delete event.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class RoleDeletePayload(private val role: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(payload: JsonObject) {
        payload.addProperty("id", str(role, "id"))
    }
}
