/*
 * Supplies a key function that maps every item to null.
 */
package net.valdator.hud.client.plus

object ItemNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
