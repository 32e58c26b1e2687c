/*
 * Returns null for any argument, including null, and holds no state, so one shared object serves
 * every caller.
 */
package net.valdator.hud.client.plus

// Default selector for list items: yields no value.
object PeoplePageNullKey : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
