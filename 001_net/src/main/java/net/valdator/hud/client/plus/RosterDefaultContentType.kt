/*
 * A default content-type selector that returns null for every item.
 */
package net.valdator.hud.client.plus

object RosterDefaultContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
