/*
 * Turns a list index into an item key by applying key to that item.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class ControlPageItemKey(
    private val key: (JsonObject) -> Any,
    private val items: List<JsonObject>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
