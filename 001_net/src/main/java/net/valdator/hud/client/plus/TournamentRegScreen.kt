/*
 * Sets the screen's accent colour and its helpers. request sends PlusUiRouter a JsonObject whose
 * "a" property names the action, with build adding more fields. Any status other than approved or
 * rejected gets the warning colour and the under-review label.
 */
package net.valdator.hud.client.plus

import androidx.compose.ui.graphics.Color

import com.google.gson.JsonObject

import net.valdator.hud.client.ui.CubeStyle

private val TrAccent = Color(0xFFFFB84D)

private fun request(action: String, build: JsonObject.() -> Unit = {}) =
    PlusUiRouter.send(JsonObject().apply { addProperty("a", action); build() })

private fun statusColor(status: String) = when (status) {
    "approved" -> CubeStyle.success
    "rejected" -> CubeStyle.danger
    else -> CubeStyle.warning
}

private fun statusLabel(status: String) = when (status) {
    "approved" -> "Одобрена"
    "rejected" -> "Отклонена"
    else -> "На рассмотрении"
}
