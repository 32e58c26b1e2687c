/*
 * Adapts a per-item key function to take a list index instead.
 */
package net.valdator.hud.client.plus

class PointsItemsKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * An index outside the list throws rather than yielding a key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
