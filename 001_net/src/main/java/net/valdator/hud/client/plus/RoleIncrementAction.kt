/*
 * Sends the shared "mafia.h.role" event, with RoleIncrementPayload adding the role id and a delta
 * of "1".
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class RoleIncrementAction(private val role: JsonObject) : () -> Unit {
    override fun invoke() {
        EventClient.send("mafia.h.role", RoleIncrementPayload(role))
    }
}
