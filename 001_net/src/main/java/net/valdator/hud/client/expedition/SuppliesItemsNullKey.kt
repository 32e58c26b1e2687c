/*
 * Key function that ignores its argument and always returns null.
 */
package net.valdator.hud.client.expedition

object SuppliesItemsNullKey : Function1<Any?, Any?> {
    override operator fun invoke(item: Any?): Any? = null
}
