/*
 * Content-type function that returns null for every item.
 */
package net.valdator.hud.client.plus

object NullContentType : (Any?) -> Any? { override fun invoke(item: Any?): Nothing? = null }
