/*
 * Returns null for every input; the Void? return type admits no other value here.
 */
package net.valdator.hud.client.plus

// Default selector for list items: yields no value.
object VotePageNullKey : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
