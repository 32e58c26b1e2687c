/*
 * Prepares the role dialog on the screen: writes roleDialog and roleName from the role's id and
 * name before setting modalOpen to true.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class RoleSelectAction(private val screen: MafiaScreen, private val role: JsonObject) : () -> Unit {
    override fun invoke() {
        screen.roleDialog = str(role, "id")
        screen.roleName = str(role, "name")
        screen.showModal(true)
    }
}
