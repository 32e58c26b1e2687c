/*
 * Writes the role's id and a string "delta" of "1"; the decrement builder differs only by writing
 * "-1" instead.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class RoleIncrementPayload(private val role: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(payload: JsonObject) {
        payload.addProperty("id", str(role, "id"))
        payload.addProperty("delta", "1")
    }
}
