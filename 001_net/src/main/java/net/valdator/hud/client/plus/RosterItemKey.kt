/*
 * Adapts an item-based key function to index lookup by applying it to items[i].
 */
package net.valdator.hud.client.plus

class RosterItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
