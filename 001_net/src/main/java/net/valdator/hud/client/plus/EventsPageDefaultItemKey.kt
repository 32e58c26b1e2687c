/*
 * A function object that returns null for every argument it receives.
 */
package net.valdator.hud.client.plus

object EventsPageDefaultItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        return null
    }
}
