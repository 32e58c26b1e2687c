/*
 * Turns server pushes into Compose state: accept dispatches on the push kind, reads the JsonObject
 * through helpers that tolerate missing or null fields, and replaces info, anim or result as a
 * whole so observers recompose. An anim push clears any result, and a result push clears the anim,
 * so after either push at most one of the two is set. One counter supplies ids to both results and
 * toasts, so each new value differs from the last even when its content is identical. clear resets
 * the four observed fields.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonObject
import net.minecraft.class_310

/**
 * Holds the Alpha Lab data the server pushed, plus the current ignite animation and the latest
 * ignite result. The UI observes these Compose state fields directly.
 *
 * Payloads are read by key, with defaults for absent or null fields.
 */
object AlphaClientState {
    /** The current Alpha Lab data; null until an `alpha` push arrives or after [clear]. */
    var info: AlphaInfo? by mutableStateOf(null)
    /** The ignite animation being played, or null when not igniting. */
    var anim: AlphaAnim? by mutableStateOf(null)
    /** The most recent ignite outcome, or null to show the normal Alpha Lab. */
    var result: AlphaResult? by mutableStateOf(null)
    /** The most recent overlay toast, or null; each new one has a fresh id so the overlay restarts it. */
    var toast: PlusToast? by mutableStateOf(null)
    /**
     * Shared id source for results and toasts; it is incremented before each use, so the first id
     * handed out is 1.
     */
    private var counter = 0

    /** Reads a string field (default "" when absent or null). */
    private fun JsonObject.str(key: String) = this[key]?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    /** Reads an int field (default 0 when absent or null). */
    private fun JsonObject.int(key: String) = this[key]?.takeIf { !it.isJsonNull }?.asInt ?: 0

    /** Reads a boolean field (default false when absent or null). */
    private fun JsonObject.flag(key: String) = this[key]?.takeIf { !it.isJsonNull }?.asBoolean ?: false

    /** Handles an Alpha Lab push: `alpha.anim`, `alpha.show` (opens the screen), `alpha` (fresh data), or `alpha.result`. */
    fun accept(kind: String, root: JsonObject) {
        // One timestamp per push serves as the animation start and as info.receivedAt, the base
        // that cooldownNow counts down from.
        val now = System.currentTimeMillis()
        // Unknown kinds match no branch and leave all state unchanged.
        when (kind) {
            "alpha.anim" -> {
                // Clearing the result first lets a new animation replace a result modal left from
                // an earlier ignite.
                result = null
                anim = AlphaAnim(
                    ticks = root.int("ticks"),
                    chance = root.int("chance"),
                    pokemon = root.str("pokemon"),
                    startedAt = now,
                )
            }
            "alpha.show" -> {
                // If method_1551 yields null, the show push is dropped.
                val client = class_310.method_1551() ?: return
                // Open the Alpha Lab unless it is already showing.
                if (client.field_1755 !is AlphaLabScreen) {
                    client.method_1507(AlphaLabScreen())
                }
            }
            "alpha" -> {
                // A missing party array yields an empty list; otherwise every element is read as
                // an object.
                info = AlphaInfo(
                    enabled = root.flag("enabled"),
                    baseChance = root.int("baseChance"),
                    catalystChance = root.int("catalystChance"),
                    catalystName = root.str("catalystName"),
                    catalystItem = root.str("catalystItem"),
                    haveCatalyst = root.int("haveCatalyst"),
                    cooldownMinutes = root.int("cooldownMinutes"),
                    cooldownLeft = root["cooldownLeft"]?.takeIf { !it.isJsonNull }?.asLong ?: 0L,
                    party = root.getAsJsonArray("party")
                        ?.map { it.asJsonObject }
                        ?.map {
                            // Arguments are positional, in this order: id, species, nick, level,
                            // shiny, alpha.
                            AlphaMon(
                                it.str("id"),
                                it.str("species"),
                                it.str("nick"),
                                it.int("level"),
                                it.flag("shiny"),
                                it.flag("alpha"),
                            )
                        } ?: emptyList(),
                    receivedAt = now,
                )
            }
            "alpha.result" -> {
                // Ending the animation here hands the view over from the ignite animation to the
                // result.
                anim = null
                counter++
                result = AlphaResult(
                    id = counter,
                    success = root.flag("success"),
                    lost = root.flag("lost"),
                    species = root.str("species"),
                    nick = root.str("nick"),
                    level = root.int("level"),
                    shiny = root.flag("shiny"),
                    chance = root.int("chance"),
                    catalyst = root.flag("catalyst"),
                )
                // The center modal carries the result; open the Alpha Lab behind it when no screen is showing.
                val client = class_310.method_1551() ?: return
                // A screen opens only when none is showing, so any other open screen stays put
                // while the result waits in state.
                if (client.field_1755 == null) {
                    client.method_1507(AlphaLabScreen())
                }
            }
        }
    }

    /** Shows an overlay toast with a fresh id so the overlay restarts its fade. */
    fun toast(ok: Boolean, message: String) {
        // Pre-increment: after a result with id 3, the next toast gets id 4.
        toast = PlusToast(id = ++counter, ok = ok, message = message)
    }

    /**
     * counter is not reset here, so ids issued after a clear still differ from earlier ones.
     */
    fun clear() {
        info = null
        anim = null
        result = null
        toast = null
    }
}
