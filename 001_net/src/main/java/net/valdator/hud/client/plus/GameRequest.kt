/*
 * Sends a mini-games request on the CobblePlus interface channel: "a" carries the action name,
 * build adds the fields, and PlusUiRouter.send stamps "v" and sends it.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

/** Sends a mini-games action to the server through the plus router. */
internal fun gameRequest(action: String, build: JsonObject.() -> Unit = {}) =
    PlusUiRouter.send(JsonObject().apply { addProperty("a", action); build() })
