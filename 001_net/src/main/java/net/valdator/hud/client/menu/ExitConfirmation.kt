/*
 * Carries a title, message, confirm label and the callback an exit prompt runs.
 */
package net.valdator.hud.client.menu

data class ExitConfirmation(
    val title: String,
    val message: String,
    val confirmLabel: String,
    val action: () -> Unit
)
