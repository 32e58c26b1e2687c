/*
 * Keeps the latest daily-quest data as Compose state and acts on server messages by their kind. A
 * "daily" payload is parsed into a DailyInfo stamped with the local receive time. That object
 * replaces info as a whole, so any composable reading info recomposes. A "daily.show" message
 * opens DailyQuestScreen, and clear drops the data back to null.
 */
package net.valdator.hud.client.plus

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonObject
import net.minecraft.class_310

object DailyClientState {
    var info: DailyInfo? by mutableStateOf(null)

    /**
     * Missing or JSON-null keys fall back to an empty string here and to 0 in int, so a partial
     * payload still builds a full object instead of throwing.
     */
    private fun JsonObject.str(k: String) = this[k]?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.int(k: String) = this[k]?.takeIf { !it.isJsonNull }?.asInt ?: 0

    fun accept(kind: String, root: JsonObject) {
        when (kind) {
            "daily" -> {
                // A missing quests array gives an empty quest list rather than a failure.
                val arr = root.getAsJsonArray("quests")?.map { it.asJsonObject } ?: emptyList()
                info = DailyInfo(
                    resetMs = root["resetMs"]?.asLong ?: 0L,
                    resetHour = root.int("resetHour"),
                    reward = root.str("reward"),
                    bpMin = root.int("bpMin"),
                    bpMax = root.int("bpMax"),
                    count = root.int("count"),
                    rewarded = root["rewarded"]?.asBoolean ?: false,
                    quests = arr.map { q ->
                        DailyQuestInfo(
                            id = q.str("id"),
                            title = q.str("title"),
                            desc = q.str("desc"),
                            item = q.str("item"),
                            target = q.int("target"),
                            progress = q.int("progress"),
                            done = q["done"]?.asBoolean ?: false,
                            progressText = q.str("progressText"),
                            targetText = q.str("targetText")
                        )
                    },
                    receivedAt = System.currentTimeMillis()
                )
            }
            "daily.show" -> {
                // Returns quietly when method_1551 yields null, so a show message then does
                // nothing.
                val mc = class_310.method_1551() ?: return
                // The type check keeps repeated show messages from replacing an already open
                // screen with a fresh one.
                if (mc.field_1755 !is DailyQuestScreen) mc.method_1507(DailyQuestScreen())
            }
        }
    }

    fun clear() { info = null }
}
