/*
 * Key function that ignores its item and always returns null.
 */
package net.valdator.hud.client.expedition

object RouteStepDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
