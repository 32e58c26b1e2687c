/*
 * Sends a mini-games request on the CobblePlus interface channel: "a" carries the action name,
 * build adds the fields, "v" is stamped last, as PlusUiRouter.send does.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.valdator.hud.client.network.CobblePlusUiPayload

/** Sends a mini-games action to the server; nothing is sent without a connection. */
internal fun gameRequest(action: String, build: JsonObject.() -> Unit = {}) {
    if (class_310.method_1551().method_1562() == null) return
    val json = JsonObject().apply { addProperty("a", action); build() }
    json.addProperty("v", 1)
    ClientPlayNetworking.send(CobblePlusUiPayload(json.toString().toByteArray(Charsets.UTF_8)))
}
