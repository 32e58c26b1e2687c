/*
 * Turns an item key function into an index lookup over items.
 */
package net.valdator.hud.client.expedition

class PrepStepKeyLookup(private val key: (Any?) -> Any?, private val items: List<*>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
