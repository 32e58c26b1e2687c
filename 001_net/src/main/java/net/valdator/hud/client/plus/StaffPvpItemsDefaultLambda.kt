/*
 * Function that ignores its argument and always returns null.
 */
package net.valdator.hud.client.plus

object StaffPvpItemsDefaultLambda : kotlin.jvm.functions.Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
