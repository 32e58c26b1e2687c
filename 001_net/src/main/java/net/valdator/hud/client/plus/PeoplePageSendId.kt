package net.valdator.hud.client.plus

import com.google.gson.JsonObject

// Тело запроса с id игрока.
internal fun sendId(person: JsonObject): JsonObject.() -> Unit = { addProperty("id", str(person, "id")) }
