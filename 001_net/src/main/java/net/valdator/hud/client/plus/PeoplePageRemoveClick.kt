package net.valdator.hud.client.plus

import com.google.gson.JsonObject

// Удаление игрока из списка на экране Люди.
internal fun peopleRemoveClick(person: JsonObject): () -> Unit = {
    EventClient.send("mafia.h.remove", sendId(person))
}
