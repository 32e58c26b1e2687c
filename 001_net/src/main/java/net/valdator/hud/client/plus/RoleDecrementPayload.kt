/*
 * Writes the role's id and a "delta" of "-1", stored as a string rather than a number, into the
 * payload.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class RoleDecrementPayload(private val role: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(payload: JsonObject) {
        payload.addProperty("id", str(role, "id"))
        payload.addProperty("delta", "-1")
    }
}
