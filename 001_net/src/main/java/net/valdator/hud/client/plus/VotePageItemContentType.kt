/*
 * Returns contentType(items[index]); index 0 gives the first item's content type, and on an empty
 * list every index throws.
 */
package net.valdator.hud.client.plus

// Maps a list index to the content type of the item at that index.
class VotePageItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
