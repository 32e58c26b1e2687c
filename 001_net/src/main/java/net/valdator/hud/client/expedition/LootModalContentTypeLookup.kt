/*
 * Turns a per-item content-type function into an index lookup over loot entries.
 */
package net.valdator.hud.client.expedition

private class LootModalContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<ExpLootInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
