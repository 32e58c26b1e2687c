/*
 * Receives versioned JSON messages on the CobbleGym channel and sends actions back on it. accept
 * decodes each UTF-8 payload, drops any message whose "v" is not 1, and dispatches on "t". Screen
 * requests change the current screen through class_310, toasts and errors go into observable
 * state, and other "gym."-prefixed kinds are stored in data under their kind. send wraps an action
 * in the same version-1 envelope.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import net.valdator.hud.client.network.GymUiPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

import org.slf4j.LoggerFactory

/**
 * Client side of the CobbleGym channel: keeps the latest snapshot per message
 * kind for the screens, opens and closes the gym screens on the server's request
 * and holds the current toast and error.
 */
object GymClient {

    /** Latest snapshot per message kind. */
    val data = mutableStateMapOf<String, JsonObject>()

    var toast by mutableStateOf<PlusToast?>(null)
    var error by mutableStateOf<JsonObject?>(null)

    /**
     * Only grows, and each toast takes the next value, so two toasts with the same text still get
     * different first arguments.
     */
    private var counter = 0

    fun clear() {
        data.clear()
        toast = null
        error = null
    }

    fun accept(bytes: ByteArray) {
        try {
            val root = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
            // A missing "v" reads as null and is dropped too, while a non-numeric one throws into
            // the catch below.
            if (root.get("v")?.asInt != 1) return
            when (root.str("t")) {
                "gym.show" -> {
                    val client = class_310.method_1551() ?: return
                    // The server can ask for a specific page; a screen of that
                    // kind that is already open is left in place.
                    if (root.str("page") == "admin") {
                        if (client.field_1755 !is GymAdminScreen) {
                            client.method_1507(GymAdminScreen(root.str("tab")))
                        }
                    } else if (root.str("page") == "manage") {
                        if (client.field_1755 !is GymLeaderScreen) {
                            client.method_1507(GymLeaderScreen())
                        }
                    } else if (client.field_1755 !is GymScreen) {
                        client.method_1507(GymScreen())
                    }
                }
                "gym.notice" -> PlusNotice.accept(root)
                "gym.error" -> error = root
                "gym.toast" -> toast = PlusToast(++counter, root.flag("ok"), root.str("msg"))
                // The server ends the challenge: drop the lead snapshot and
                // leave the tracking screen if it is open.
                "gym.lead.close" -> {
                    val client = class_310.method_1551() ?: return
                    data.remove("gym.lead")
                    if (client.field_1755 is GymLeadScreen) client.method_1507(null)
                }
                // The server wants the challenge tracking screen open; it is not
                // reopened while it is already in front.
                "gym.lead.show" -> {
                    val client = class_310.method_1551() ?: return
                    if (client.field_1755 !is GymLeadScreen) client.method_1507(GymLeadScreen())
                }
                else -> {
                    // A later message of the same kind replaces the earlier one, and kinds without
                    // the "gym." prefix are ignored.
                    if (root.str("t").startsWith("gym.")) data[root.str("t")] = root
                }
            }
        } catch (failure: Exception) {
            // Malformed JSON, a non-object root or a wrongly typed field all land here: the
            // message is skipped, and nothing set before the failure is undone.
            LoggerFactory.getLogger("ValdaTorHUD/GymUi").warn("Bad message on the CobbleGym channel", failure)
        }
    }

    fun send(action: String, build: JsonObject.() -> Unit = {}) {
        // Without method_1562() the action is dropped silently.
        if (class_310.method_1551().method_1562() == null) return
        val obj = JsonObject().apply {
            addProperty("a", action)
            build(this)
            // Added after build, so it replaces any "v" the caller set, whereas an "a" set in
            // build would replace the action.
            addProperty("v", 1)
        }
        ClientPlayNetworking.send(GymUiPayload(obj.toString().toByteArray(Charsets.UTF_8)))
    }

    // -- reading JSON ---------------------------------------------------------

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
    /**
     * Missing or JSON-null keys read as false here and as "" in str, so an absent "page" opens
     * GymScreen.
     */
    private fun JsonObject.flag(key: String): Boolean = get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: false

}
