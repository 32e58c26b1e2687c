/*
 * Maps a list index to a content type by applying the function to items[index]; the result may be
 * null.
 */
package net.valdator.hud.client.plus

import com.google.gson.JsonObject

class ActivityPageContentType(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
