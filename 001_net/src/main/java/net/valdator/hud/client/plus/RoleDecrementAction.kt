/*
 * Sends "mafia.h.role" with RoleDecrementPayload; the increment action uses the same event name
 * and differs only in delta.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class RoleDecrementAction(private val role: JsonObject) : () -> Unit {
    override fun invoke() {
        EventClient.send("mafia.h.role", RoleDecrementPayload(role))
    }
}
