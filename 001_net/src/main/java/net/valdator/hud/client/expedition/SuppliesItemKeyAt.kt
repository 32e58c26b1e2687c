/*
 * Turns a list index into a key by applying key to items[index].
 */
package net.valdator.hud.client.expedition

class SuppliesItemKeyAt(
    private val key: Function1<Any, Any>,
    private val items: List<ExpSupply>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
