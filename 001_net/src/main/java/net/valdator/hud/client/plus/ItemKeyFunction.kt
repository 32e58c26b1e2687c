/*
 * Turns a per-item key function into one looked up by list position.
 */
package net.valdator.hud.client.plus

class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
