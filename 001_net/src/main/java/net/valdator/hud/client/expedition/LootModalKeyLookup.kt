/*
 * Turns a per-item key function into an index lookup over the loot list.
 */
package net.valdator.hud.client.expedition

private class LootModalKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<ExpLootInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
