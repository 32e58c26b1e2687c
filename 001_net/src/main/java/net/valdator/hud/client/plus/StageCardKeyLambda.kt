/*
 * Turns a per-item key function into the index-based form, looking each item up by position in
 * items.
 */
package net.valdator.hud.client.plus

import kotlin.jvm.functions.Function1

// Maps an item index to the key of the item at that index
class StageCardKeyLambda(private val key: Function1<Any, Any>, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
