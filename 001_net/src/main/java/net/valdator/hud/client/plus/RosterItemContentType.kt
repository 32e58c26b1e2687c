/*
 * Adapts an item-based content-type function to index lookup by applying it to items[i].
 */
package net.valdator.hud.client.plus

class RosterItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
