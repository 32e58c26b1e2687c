/*
 * Key function that ignores its item and always returns null.
 */
package net.valdator.hud.client.expedition

object PrepStepDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
