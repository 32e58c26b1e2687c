/*
 * Ignores its argument and returns null; as an object, one stateless instance is shared by all
 * callers.
 */
package net.valdator.hud.client.plus

// Default selector for list items: yields no value.
object RolesPageNullKey : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
