/*
 * Writes gym request fields into a caller-supplied JsonObject: always the id, and in one variant
 * also the chosen mon.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

class GymLeadScreen : PlusScreenBase() {

    // Request body carrying the gym id and the chosen mon
    private fun bodyMonSend(id: String, send: JsonObject) {
        // Gson's addProperty overwrites any id already present in send.
        send.addProperty("id", id)
        send.addProperty("mon", getChosen())
    }

    // Request body carrying only the gym id
    private fun bodyIdSend(id: String, send: JsonObject) {
        send.addProperty("id", id)
    }
}
