/*
 * Maps an index to contentType's possibly null result for the item at that index.
 */
package net.valdator.hud.client.plus

class StaffPvpItemsContentType(private val contentType: kotlin.jvm.functions.Function1<Any, Any?>, private val items: List<Any>) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
}
}
