/*
 * Key function that ignores its argument and always returns null.
 */
package net.valdator.hud.client.plus

private object BoostsPageDefaultKey : Function1<Any, Any?> {
    override operator fun invoke(it: Any): Any? = null
}
