/*
 * Builds each claim request as a JSON object and passes it to PlusUiRouter.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

/** Sends a Flan request carrying [action] under `a`, plus whatever [build] adds. */
fun flanRequest(action: String, build: JsonObject.() -> Unit = {}) {
    PlusUiRouter.send(JsonObject().apply {
        // Set before build runs, so build can overwrite key a.
        addProperty("a", action)
        build()
    })
}
