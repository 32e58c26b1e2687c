/*
 * Maps a list index to a key by applying the key function to items[index]; an out-of-range index
 * throws.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

class ActivityPageItemKey(
    private val key: (JsonObject) -> Any,
    private val items: List<JsonObject>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
