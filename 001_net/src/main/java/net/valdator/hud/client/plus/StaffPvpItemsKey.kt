/*
 * Maps an index to the key function's result for the item there.
 */
package net.valdator.hud.client.plus

class StaffPvpItemsKey(private val key: kotlin.jvm.functions.Function1<Any, Any>, private val items: List<Any>) : kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
}
}
