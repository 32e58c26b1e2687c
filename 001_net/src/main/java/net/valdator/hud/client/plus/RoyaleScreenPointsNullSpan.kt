/*
 * Returns null for any argument, as a shared constant function.
 */
package net.valdator.hud.client.plus

object RoyaleScreenPointsNullSpan : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
