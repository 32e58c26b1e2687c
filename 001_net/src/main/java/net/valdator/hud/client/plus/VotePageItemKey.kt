/*
 * Turns an index into a key by reading items[index] and passing it to key; out-of-range indexes
 * throw.
 */
package net.valdator.hud.client.plus

// Maps a list index to the key of the item at that index.
class VotePageItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
