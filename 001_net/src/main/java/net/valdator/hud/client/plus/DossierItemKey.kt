/*
 * Looks the item up by position, then applies key; an out-of-range index throws from the list
 * lookup.
 */
package net.valdator.hud.client.plus

/** Maps a list index to the key of the item at that index. */
class DossierItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
