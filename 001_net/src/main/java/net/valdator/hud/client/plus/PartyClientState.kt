/*
 * Keeps the client's party state in Compose-observable fields, fed by server JSON messages. accept
 * rebuilds PartyInfo from a "pk.party" payload, stamping receivedAt so the cooldown can count down
 * locally, or opens the party screen on "pk.show". toast and clear write to the same observed
 * fields.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import net.minecraft.class_310

object PartyClientState {
    var info: PartyInfo? by mutableStateOf(null)
    var toast: PlusToast? by mutableStateOf(null)
    /**
     * Each toast gets a fresh id from this counter, so two identical messages still count as
     * distinct toasts.
     */
    private var counter = 0

    /**
     * A missing key and a JSON null both fall back to an empty string, false or 0.0 instead of
     * throwing.
     */
    private fun str(j: JsonObject, k: String) = j.get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
    private fun flag(j: JsonObject, k: String) = j.get(k)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
    private fun double(j: JsonObject, k: String) = j.get(k)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0

    /**
     * Kinds other than these two are ignored. Each "pk.party" replaces info as a whole; a missing
     * party array gives an empty list, and a missing level defaults to 1.
     */
    fun accept(kind: String, root: JsonObject) {
        when (kind) {
            "pk.party" -> info = PartyInfo(
                mode = str(root, "mode"),
                target = str(root, "target"),
                price = str(root, "price"),
                priceRaw = double(root, "priceRaw"),
                balance = str(root, "balance"),
                balanceRaw = double(root, "balanceRaw"),
                cooldown = root.get("cooldown")?.asLong ?: 0L,
                multi = flag(root, "multi"),
                party = (root.get("party") as? JsonArray)?.map { it.asJsonObject }?.map { p ->
                    PartyMon(
                        id = str(p, "id"), name = str(p, "name"), preview = str(p, "preview"),
                        level = p.get("level")?.asInt ?: 1, shiny = flag(p, "shiny"),
                        types = (p.get("types") as? JsonArray)?.map { it.asString } ?: emptyList(),
                        locked = flag(p, "locked"), done = flag(p, "done")
                    )
                } ?: emptyList(),
                receivedAt = System.currentTimeMillis()
            )
            "pk.show" -> {
                val client = class_310.method_1551() ?: return
                // A new PartyScreen is opened only when the current screen is not already one.
                if (client.field_1755 !is PartyScreen) client.method_1507(PartyScreen())
            }
        }
    }

    fun toast(ok: Boolean, message: String) {
        counter++
        toast = PlusToast(counter, ok, message)
    }

    /**
     * Resets both observed fields.
     */
    fun clear() {
        info = null; toast = null
    }
}
