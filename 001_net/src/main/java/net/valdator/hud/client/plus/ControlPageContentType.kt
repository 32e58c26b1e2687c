/*
 * Turns a list index into a content type by applying contentType to that item, possibly null.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

internal class ControlPageContentType(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
