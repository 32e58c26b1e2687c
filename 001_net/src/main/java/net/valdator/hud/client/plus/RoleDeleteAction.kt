/*
 * When invoked, calls EventClient.send with "mafia.h.role.delete", letting RoleDeletePayload fill
 * in the role id.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class RoleDeleteAction(private val role: JsonObject) : () -> Unit {
    override fun invoke() {
        EventClient.send("mafia.h.role.delete", RoleDeletePayload(role))
    }
}
