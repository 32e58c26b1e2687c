/*
 * Turns a per-item content-type function into index-based lookup over items; the result may be
 * null, as StageCardNullLambda returns.
 */
package net.valdator.hud.client.plus

import kotlin.jvm.functions.Function1

// Maps an item index to the content type of the item at that index
class StageCardContentTypeLambda(private val contentType: Function1<Any, Any?>, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
