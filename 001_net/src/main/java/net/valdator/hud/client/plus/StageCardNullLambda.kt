/*
 * Gives every list item a null content type, whatever the item.
 */
package net.valdator.hud.client.plus

import kotlin.jvm.functions.Function1

// Default content type of a list item: none
object StageCardNullLambda : Function1<Any, Any?> {
    override fun invoke(`it`: Any): Any? = null
}
