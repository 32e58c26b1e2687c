/*
 * A function object that ignores its argument and always returns null.
 */
package net.valdator.hud.client.plus

private object ContentTypeDefault : (Any?) -> Nothing? { override fun invoke(@Suppress("UNUSED_PARAMETER") it: Any?): Nothing? = null }
