/*
 * Sends "mafia.h.role.name" with the id of the role in the screen's role dialog and the name typed
 * there, then closes the dialog.
 */
package net.valdator.hud.client.plus

internal class RoleRenameAction(private val screen: MafiaScreen) : () -> Unit {
    override fun invoke() {
        EventClient.send("mafia.h.role.name") { addProperty("id", screen.roleDialog); addProperty("name", screen.roleName.trim()) }
        screen.roleDialog = ""
        screen.showModal(false)
    }
}
