/*
 * A default key selector that returns null for every item.
 */
package net.valdator.hud.client.plus

object RosterDefaultKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
