/*
 * Keeps the lab UI state in Compose-observable properties and fills them from JSON messages passed
 * to accept() with a kind string. "lab" replaces the whole lab list. "lab.anim" starts an
 * animation and drops the previous result. "lab.result" ends the animation and publishes a
 * numbered result. "lab.show" and "lab.result" may open a LabScreen. Results and toasts draw ids
 * from one shared counter, so each new one differs from the last. clear() resets every observed
 * property.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonObject
import net.minecraft.class_310

object LabClientState {
    var labs: List<LabInfo> by mutableStateOf(emptyList())
    var anim: LabAnim? by mutableStateOf(null)
    var result: LabResult? by mutableStateOf(null)
    var toast: PlusToast? by mutableStateOf(null)
    /**
     * Shared by results and toasts. It is never reset, not even by clear(), so ids keep increasing
     * for the life of the object.
     */
    private var counter = 0

    // Missing keys and JSON nulls read as the default value
    private fun str(o: JsonObject, k: String) = if (o.get(k)?.isJsonNull == false) o.get(k).asString else ""
    private fun int(o: JsonObject, k: String) = if (o.get(k)?.isJsonNull == false) o.get(k).asInt else 0
    private fun bool(o: JsonObject, k: String) = if (o.get(k)?.isJsonNull == false) o.get(k).asBoolean else false

    /**
     * Unknown kinds are ignored. The single `now` stamps each LabInfo and LabAnim so that later
     * countdowns measure time from when the message arrived.
     */
    fun accept(kind: String, root: JsonObject) {
        val now = System.currentTimeMillis()
        when (kind) {
            "lab.show" -> {
                val client = class_310.method_1551() ?: return
                // Skips opening when field_1755 already holds a LabScreen, so repeated show
                // messages do not create a new screen each time.
                if (client.field_1755 !is LabScreen) client.method_1507(LabScreen())
            }
            "lab" -> labs = root.getAsJsonArray("labs")?.map { el ->
                val o = el.asJsonObject
                // Arguments are positional and must follow the LabInfo constructor order exactly.
                // A missing "labs" array leaves an empty list.
                LabInfo(
                    str(o, "id"), str(o, "name"),
                    str(o, "required"),
                    str(o, "success"), int(o, "successLevel"),
                    str(o, "failure"), int(o, "failureLevel"),
                    int(o, "baseChance"), int(o, "catalystChance"),
                    int(o, "boosterBonus"), int(o, "maxChance"), int(o, "maxBoosters"),
                    int(o, "cooldownMinutes"),
                    str(o, "catalystName"), str(o, "catalystItem"),
                    str(o, "boosterName"), str(o, "boosterItem"),
                    int(o, "haveCatalyst"), int(o, "haveBoosters"),
                    bool(o, "hasRequired"), int(o, "requiredLevel"), bool(o, "requiredShiny"),
                    o.get("cooldownLeft")?.takeIf { !it.isJsonNull }?.asLong ?: 0L,
                    int(o, "chanceNone"),
                    o.getAsJsonArray("chanceCatalyst")?.map { it.asInt } ?: emptyList(),
                    now
                )
            } ?: emptyList()
            "lab.anim" -> {
                // Clears the old result so a stale outcome is not shown while the new animation
                // runs.
                result = null
                anim = LabAnim(str(root, "lab"), int(root, "ticks"), int(root, "chance"), now)
            }
            "lab.result" -> {
                anim = null
                // The counter is incremented before use. For example, a first result gets id 1, a
                // toast then gets 2, and the next result gets 3.
                counter++
                result = LabResult(
                    counter, str(root, "lab"), bool(root, "success"),
                    str(root, "species"), str(root, "preview"), int(root, "level"), bool(root, "shiny"),
                    int(root, "chance"), bool(root, "catalyst"),
                    int(root, "boosters"), int(root, "maxBoosters"),
                    bool(root, "delivered"), str(root, "delivery")
                )
                val client = class_310.method_1551() ?: return
                // Opens a LabScreen only when field_1755 is null, so an open screen of another
                // kind is left alone.
                if (client.field_1755 == null) client.method_1507(LabScreen())
            }
        }
    }

    fun toast(ok: Boolean, message: String) { counter++; toast = PlusToast(counter, ok, message) }

    fun clear() { labs = emptyList(); anim = null; result = null; toast = null }
}
