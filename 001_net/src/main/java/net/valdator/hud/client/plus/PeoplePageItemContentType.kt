/*
 * Fetches items[index] and returns what contentType gives for it; a negative or too-large index
 * throws before contentType runs.
 */
package net.valdator.hud.client.plus

// Maps a list index to the content type of the item at that index.
class PeoplePageItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
