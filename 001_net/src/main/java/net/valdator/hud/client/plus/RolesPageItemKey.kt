/*
 * Reads items[index], then applies key to it; valid indexes run from 0 to items.size - 1, others
 * throw.
 */
package net.valdator.hud.client.plus

// Maps a list index to the key of the item at that index.
class RolesPageItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
