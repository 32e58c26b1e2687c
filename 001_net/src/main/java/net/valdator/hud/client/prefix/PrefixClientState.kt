/*
 * The client side of the chat prefix (title) menu on cobbleplus:prefix_ui. The payload carries UTF-8
 * JSON in the CobblePlus envelope: the server sends {"v":1,"t":...} with t "open" (the prefixes,
 * opens the menu), "state" (the same, without opening), "result" ({ok, message}) and "close"; the
 * client sends {"a":"hello"} on join and {"a":"select","id":...} (an empty id takes the prefix off).
 */
package net.valdator.hud.client.prefix

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.valdator.hud.client.network.PrefixUiPayload
import org.slf4j.LoggerFactory

object PrefixClientState {
    private val log = LoggerFactory.getLogger("ValdaTorHUD/Prefix")

    /** One prefix the server offers: its id, the text shown before the name, and whether it can be chosen. */
    data class Prefix(val id: String, val text: String, val name: String, val owned: Boolean, val hint: String)

    @Volatile var prefixes: List<Prefix> = emptyList(); private set
    /** The id of the prefix worn now; empty for none. */
    @Volatile var current: String = ""; private set
    /** The server's answer to the last choice; empty until one comes. */
    @Volatile var message: String = ""; private set
    @Volatile var messageOk: Boolean = true; private set
    /** A choice was sent and its answer has not come yet. */
    @Volatile var pending: Boolean = false; private set

    @JvmStatic
    fun hello() {
        send(JsonObject().apply { addProperty("a", "hello") })
    }

    /** Asks the server to put on the prefix [id] (empty: take it off). */
    fun select(id: String) {
        if (pending) return
        pending = send(JsonObject().apply {
            addProperty("a", "select")
            addProperty("id", id)
        })
    }

    @JvmStatic
    fun accept(payload: PrefixUiPayload) {
        try {
            val root = JsonParser.parseString(String(payload.data(), Charsets.UTF_8)).asJsonObject
            // Only version 1 messages are read; others are dropped.
            if (root.get("v")?.asInt != 1) return
            when (root.get("t")?.asString) {
                "open", "state" -> {
                    current = root.get("current")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                    prefixes = root.getAsJsonArray("prefixes")?.map { element ->
                        val prefix = element.asJsonObject
                        val id = prefix.get("id").asString
                        Prefix(
                            id,
                            prefix.get("text")?.asString ?: id,
                            prefix.get("name")?.asString ?: id,
                            prefix.get("owned")?.asBoolean ?: true,
                            prefix.get("hint")?.asString.orEmpty()
                        )
                    }.orEmpty()
                    if (root.get("t").asString == "open" && class_310.method_1551().field_1755 !is PrefixScreen) {
                        class_310.method_1551().method_1507(PrefixScreen())
                    }
                }
                "result" -> {
                    pending = false
                    messageOk = root.get("ok")?.asBoolean ?: false
                    message = root.get("message")?.asString ?: if (messageOk) "Префикс выбран" else "Не удалось выбрать префикс"
                    root.get("current")?.takeIf { !it.isJsonNull }?.let { current = it.asString }
                }
                "close" -> if (class_310.method_1551().field_1755 is PrefixScreen) class_310.method_1551().method_1507(null)
            }
        } catch (e: Exception) {
            log.warn("Bad message on the prefix channel", e)
        }
    }

    @JvmStatic
    fun clear() {
        prefixes = emptyList()
        current = ""
        message = ""
        messageOk = true
        pending = false
    }

    /** Sends version 1 JSON when the server has the channel; false when it was not sent. */
    private fun send(json: JsonObject): Boolean {
        if (!ClientPlayNetworking.canSend(PrefixUiPayload.ID)) return false
        json.addProperty("v", 1)
        ClientPlayNetworking.send(PrefixUiPayload(json.toString().toByteArray(Charsets.UTF_8)))
        return true
    }
}
