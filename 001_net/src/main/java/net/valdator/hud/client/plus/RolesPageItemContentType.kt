/*
 * Reads items[index] and returns contentType's result for it; for example, index 2 on a three-item
 * list yields contentType(items[2]).
 */
package net.valdator.hud.client.plus

// Maps a list index to the content type of the item at that index.
class RolesPageItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
